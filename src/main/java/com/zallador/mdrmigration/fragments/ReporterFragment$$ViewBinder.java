/*
 * Wires the views of ReporterFragment's inflated layout into the fragment's public fields and
 * attaches click handlers that forward to the fragment's methods. bind looks up each view by
 * resource id through the ButterKnife Finder and casts it to the field's type. For clickable views
 * it also installs a DebouncingOnClickListener whose doClick calls the matching fragment method.
 * unbind clears the same fields so the fragment stops holding the views. bind has to run before
 * the fragment reads any of these fields, which ReporterFragment does through ButterKnife.bind in
 * onCreateView.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class ReporterFragment$$ViewBinder<T extends ReporterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Required lookups use findRequiredView, which in ButterKnife throws when source has no view
   * with that id. The description string names the field or method for that error message. The
   * single local view is reused for every lookup, and each listener reaches the fragment through
   * the captured target, not through this variable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_location, "field 'textviewLocation'");
    target.textviewLocation = finder.castView(view, R.id.textview_location, "field 'textviewLocation'");
    view = finder.findRequiredView(source, R.id.edittext_description, "field 'edittextDescription'");
    target.edittextDescription = finder.castView(view, R.id.edittext_description, "field 'edittextDescription'");
    view = finder.findRequiredView(source, R.id.edittext_mobile_number, "field 'edittextMobileNumber'");
    target.edittextMobileNumber = finder.castView(view, R.id.edittext_mobile_number, "field 'edittextMobileNumber'");
    view = finder.findRequiredView(source, R.id.edittext_first_name, "field 'edittextFirstName'");
    target.edittextFirstName = finder.castView(view, R.id.edittext_first_name, "field 'edittextFirstName'");
    view = finder.findRequiredView(source, R.id.edittext_name, "field 'edittextName'");
    target.edittextName = finder.castView(view, R.id.edittext_name, "field 'edittextName'");
    // This view is both a bound field and a click target, so its description names the field and
    // the method together.
    view = finder.findRequiredView(source, R.id.reporter_image, "field 'reporterImage' and method 'onPictureClicked'");
    target.reporterImage = finder.castView(view, R.id.reporter_image, "field 'reporterImage'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the next
    // main-thread pass. Quick repeated taps on the picture therefore call onPictureClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPictureClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_video_preview_image, "field 'videoPreviewImage' and method 'onVideoPreviewClicked'");
    target.videoPreviewImage = finder.castView(view, R.id.reporter_video_preview_image, "field 'videoPreviewImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onVideoPreviewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_audio_preview_image, "field 'audioPreviewImage' and method 'onAudioClicked'");
    target.audioPreviewImage = finder.castView(view, R.id.reporter_audio_preview_image, "field 'audioPreviewImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAudioClicked();
      }
    });
    // The three row views are stored as plain View without a cast, matching the fields' declared
    // type; the fragment only changes their visibility.
    view = finder.findRequiredView(source, R.id.reporter_row_sound, "field 'audioText'");
    target.audioText = view;
    view = finder.findRequiredView(source, R.id.reporter_row_video, "field 'videoText'");
    target.videoText = view;
    view = finder.findRequiredView(source, R.id.reporter_row_image, "field 'pictureText'");
    target.pictureText = view;
    view = finder.findRequiredView(source, R.id.reporter_take_audio_size, "field 'audioSize'");
    target.audioSize = finder.castView(view, R.id.reporter_take_audio_size, "field 'audioSize'");
    view = finder.findRequiredView(source, R.id.reporter_take_video_size, "field 'videoSize'");
    target.videoSize = finder.castView(view, R.id.reporter_take_video_size, "field 'videoSize'");
    view = finder.findRequiredView(source, R.id.reporter_take_picture_size, "field 'pictureSize'");
    target.pictureSize = finder.castView(view, R.id.reporter_take_picture_size, "field 'pictureSize'");
    // This row and the add_attachment button below both route clicks to addAttachment, so either
    // one opens the same attachment popup.
    view = finder.findRequiredView(source, R.id.reporter_row_attachment, "method 'addAttachment'");
    target.reporterRowAttachment = finder.castView(view, R.id.reporter_row_attachment, "field 'reporterRowAttachment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addAttachment();
      }
    });
    // findOptionalView returns null when the id is absent, and castView passes that null through,
    // so reporterMedia stays null instead of failing the bind.
    view = finder.findOptionalView(source, R.id.reporter_media, null);
    target.reporterMedia = finder.castView(view, R.id.reporter_media, "field 'reporterMedia'");
    view = finder.findRequiredView(source, R.id.add_attachment, "method 'addAttachment'");
    target.addAttachmentBtn = finder.castView(view, R.id.add_attachment, "field 'addAttachmentBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addAttachment();
      }
    });
    view = finder.findOptionalView(source, R.id.reporter_row_location, null);
    target.reporterRowLocation = finder.castView(view, R.id.reporter_row_location, "field 'reporterRowLocation'");
    view = finder.findRequiredView(source, R.id.search_location, "method 'onTrafficLocationClick'");
    target.searchLocation = finder.castView(view, R.id.search_location, "field 'searchLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTrafficLocationClick();
      }
    });
    // The cancel and send buttons get listeners only; the fragment keeps no field for them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.reporter_cancel_report, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCancelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_add_report, "method 'onSendClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendClicked();
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners set in bind stay on the views and keep
   * referencing target for as long as those views exist.
   */
  @Override public void unbind(T target) {
    target.textviewLocation = null;
    target.edittextDescription = null;
    target.edittextMobileNumber = null;
    target.edittextFirstName = null;
    target.edittextName = null;
    target.reporterImage = null;
    target.videoPreviewImage = null;
    target.audioPreviewImage = null;
    target.audioText = null;
    target.videoText = null;
    target.pictureText = null;
    target.audioSize = null;
    target.videoSize = null;
    target.pictureSize = null;
    target.reporterRowAttachment = null;
    target.reporterMedia = null;
    target.addAttachmentBtn = null;
    target.reporterRowLocation = null;
    target.searchLocation = null;
  }
}
