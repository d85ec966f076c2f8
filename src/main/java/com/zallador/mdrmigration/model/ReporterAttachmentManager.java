package com.zallador.mdrmigration.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zallador.mdrmigration.custom.IOUtils;
import com.zallador.mdrmigration.custom.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The model of the reporter.
 */
public class ReporterAttachmentManager {

	/** Unique instance variable. */
	private static ReporterAttachmentManager instance;

	/** Request numbers for different medias capture. */
	public static final int GALLARY_PIC_REQUEST = 1, CAMERA_PIC_REQUEST = 2, GALLARY_VIDEO_REQUEST = 3,
		CAMERA_VIDEO_REQUEST = 4, AUDIO_PICK_REQUEST = 5;

	/** Output media uris. */
	private Uri uriPicture, uriVideo, uriAudio, tmpUriPicture, tmpUriAudio, tmpUriVideo;

	/** Reference to the calling fragment. */
	private Fragment fragment;

	/**
	 * Neither decoded dimension may exceed this after subsampling; used as both the height and
	 * width limit in loadImageAvoidingOutOfMermory.
	 */
	private static final int MAX_IMAGE = 1024;

	/**
	 * Gives the unique instance of this model class.
	 * 
	 * @param fragment
	 *            the calling fragment.
	 * @return the unique ReporterAttachmentManager instance.
	 */
	public static ReporterAttachmentManager getInstance(Fragment fragment) {
		if (instance == null) {
			instance = new ReporterAttachmentManager();
		}
		// The fragment is replaced on every call, so later startActivityForResult and Toast calls
		// go through the most recent caller, not the first.
		instance.setFragment(fragment);
		return instance;
	}

	/***
	 * Constructor only called by {@link #getInstance(Fragment)}.
	 */
	private ReporterAttachmentManager() {
	}

	private void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * For capture images/videos from camera, just pass <code>true</code> for an image or <code>false</code> for a video
	 * and the photo/video will get saved in the uriPicture/uriVideo. There will be no cropping for images.
	 * 
	 * @param getPicture
	 */
	public void openCamera(boolean getPicture) {
		Intent cameraIntent;
		if (getPicture) {
			// The target file is only named here, not created; the camera app writes to it, and
			// the path is kept so resolveActivityResult can find it again.
			tmpUriPicture = Uri.fromFile(createPictureFile());
			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUriPicture);
			cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fragment.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
		} else {
			// As with pictures, the path is remembered in a field because the result intent does
			// not need to carry it back.
			tmpUriVideo = Uri.fromFile(createVideoFile());
			cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUriVideo);

			// 0= Auflösung niedrig 1= Auflösung hoch
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fragment.startActivityForResult(cameraIntent, CAMERA_VIDEO_REQUEST);
		}
	}

	/**
	 * Starts the audio picker; the result arrives as AUDIO_PICK_REQUEST and is copied like gallery
	 * media.
	 */
	public void pickAudio() {
		Intent audioPicker = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(audioPicker, AUDIO_PICK_REQUEST);
	}

	/**
	 * For picking images/videos from a gallery, just pass <code>true</code> for an image or <code>false</code> for a
	 * video and the photo/video uri will get saved in the uriPicture/uriVideo.
	 * 
	 * @param getPicture
	 */
	public void openGallery(boolean getPicture) {
		Intent pickerIntent;
		if (getPicture) {
			pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickerIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fragment.startActivityForResult(pickerIntent, GALLARY_PIC_REQUEST);
		} else {
			pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			pickerIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fragment.startActivityForResult(pickerIntent, GALLARY_VIDEO_REQUEST);
		}
	}

	/**
	 * Call this method in the fragment's onActivityResult() if you need to capture media data from the camera or
	 * gallery.
	 * 
	 * @param resultCode
	 * @param requestCode
	 * @param data
	 * @return <code>true</code> if the operation was successfull, <code>false</code> if an error occured. you can handle
	 *         that case according to your needs.
	 */
	public boolean resolveActivityResult(int resultCode, int requestCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			boolean retValue = true;

			/** switch the type of the initiating request. */
			switch (requestCode) {
				case CAMERA_PIC_REQUEST:
					// setUriPicture runs before the rescale, so any earlier picture file is
					// deleted even if decoding or writing this one fails.
					if (tmpUriPicture != null) {
						setUriPicture(tmpUriPicture);
						Bitmap bitmap = loadImageAvoidingOutOfMermory(tmpUriPicture.getPath());
						if (bitmap != null) {
							try {
								bitmap = UIUtils.scalePictureIfNecessary(bitmap);
								// Overwrites the captured file in place with the scaled bitmap.
								FileOutputStream ostream = new FileOutputStream(new File(tmpUriPicture.getPath()));
								bitmap.compress(CompressFormat.JPEG, 100, ostream);
								ostream.close();
							} catch (Exception e1) {
								// ignore
								e1.printStackTrace();
							}
						}
					} else {
						retValue = false;
					}

					break;
				case GALLARY_PIC_REQUEST:
					// Gallery pictures, gallery videos and picked audio share one copy routine
					// that branches on requestCode.
					retValue = resolveAndSetPicture(data, requestCode);
					break;
				case GALLARY_VIDEO_REQUEST:
					retValue = resolveAndSetPicture(data, requestCode);
					break;
				case CAMERA_VIDEO_REQUEST:
					// Camera video is accepted as written by the camera app, with no check that the
					// file exists; without a remembered target (a reset process) it fails.
					if (tmpUriVideo != null) {
						setUriVideo(tmpUriVideo);
					} else {
						retValue = false;
					}
					break;
				case AUDIO_PICK_REQUEST:
					retValue = resolveAndSetPicture(data, requestCode);
					break;
				default:
					// An unknown request code counts as failure even when the result was OK.
					retValue = false;
					break;
			}
			// Camera picture results return true even when decoding or rewriting the picture
			// fails.
			return retValue;
		} else {
			return false;
		}
	}

	/**
	 * Copies the media behind the returned content URI into a new app file, then stores its URI;
	 * returns false after showing an error toast on any failure.
	 */
	private boolean resolveAndSetPicture(Intent data, int requestCode) {
		// get data from activity result
		if (data == null) {
			reportMediaLoadError();
			return false;
		}
		Uri selectedImage = data.getData();

		// get picture from URI
		String[] filePathColumn = { MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };
		// Asks for the DATA column, which holds a file path for MediaStore images, videos and
		// audio alike.
		Cursor cursor = fragment.getActivity().getContentResolver()
			.query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			reportMediaLoadError();
			return false;
		}
		// An empty cursor or one without the DATA column (e.g. a document provider or cloud item)
		// gives no file path, and the load fails.
		boolean hasRow = cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String pic_path = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		if (pic_path == null) {
			reportMediaLoadError();
			return false;
		}

		// generate file
		File destinationFile = null;
		switch (requestCode) {
			case GALLARY_PIC_REQUEST:
				destinationFile = createPictureFile();
				break;
			case GALLARY_VIDEO_REQUEST:
				destinationFile = createVideoFile();
				break;
			case AUDIO_PICK_REQUEST:
				destinationFile = createAudioFile();
				break;
			default:
				break;
		}

		// copy file to external storage
		try {
			// Works on the file path, not the content URI, so the source must be reachable as a
			// plain file.
			IOUtils.copyStream(new FileInputStream(pic_path), new FileOutputStream(destinationFile));
		} catch (IOException e) {
			Log.e("could not copy picture from path " + pic_path, e.getMessage());
			reportMediaLoadError();
			return false;
		}

		switch (requestCode) {
			case GALLARY_PIC_REQUEST:
				// create Uri
				setUriPicture(Uri.fromFile(destinationFile));
				if (getUriPicture() == null) {
					reportMediaLoadError();
					return false;
				}

				// scale the image
				Bitmap bitmap = loadImageAvoidingOutOfMermory(getUriPicture().getPath());
				if (bitmap != null) {
					bitmap = UIUtils.scalePictureIfNecessary(bitmap);
					try {
						FileOutputStream ostream = new FileOutputStream(new File(getUriPicture().getPath()));
						bitmap.compress(CompressFormat.JPEG, 100, ostream);
						ostream.close();
					} catch (IOException e) {
						e.printStackTrace();
						reportMediaLoadError();
						return false;
					}
				} else {
					reportMediaLoadError();
					return false;
				}
				break;
			case GALLARY_VIDEO_REQUEST:
				// create Uri
				setUriVideo(Uri.fromFile(destinationFile));
				if (getUriVideo() == null) {
					reportMediaLoadError();
					return false;
				}
				break;
			case AUDIO_PICK_REQUEST:
				// create Uri
				setUriAudio(Uri.fromFile(destinationFile));
				if (getUriAudio() == null) {
					reportMediaLoadError();
					return false;
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Decodes the image at the given path, subsampled by a power of two if it exceeds the maximum image dimension.
	 * 
	 * @param path
	 */
	private Bitmap loadImageAvoidingOutOfMermory(String path) {
		// First pass reads only outWidth and outHeight without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		int reqHeight = MAX_IMAGE;
		int reqWidth = MAX_IMAGE;

		// Example: 4000x3000 gives halves 2000 and 1500; 1500 > 1024 lets the sample size double
		// to 2, then 750 stops it, so the decode is 2000x1500. The loop stops as soon as either
		// half falls to 1024 or below, so the result can still exceed MAX_IMAGE.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / options.inSampleSize) > reqHeight && (halfWidth / options.inSampleSize) > reqWidth) {
				options.inSampleSize *= 2;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded; callers check for this.
		return BitmapFactory.decodeFile(path, options);
		
	}

	private void reportMediaLoadError() {
		Toast.makeText(fragment.getActivity(), "Fehler", Toast.LENGTH_LONG).show();
	}

	/**
	 * Removes all temporary media files. If used correctly, the method should be called in finishing the
	 * reporter.
	 */
	public void cleanUp() {
		// Deletes the current files before clearing the fields; the null setters then find nothing
		// left to delete.
		cleanupTempFile(getUriPicture());
		cleanupTempFile(getUriVideo());
		cleanupTempFile(getUriAudio());
		setUriAudio(null);
		setUriVideo(null);
		setUriPicture(null);
	}

	/**
	 * Deletes a given file if it exists.
	 * 
	 * @param tempUri
	 */
	public void cleanupTempFile(Uri tempUri) {
		File file;
		// The URI path is read as a local file path, which fits only the file URIs this class
		// creates.
		if (tempUri != null && (file = new File(tempUri.getPath())).exists()) {
			boolean isFileDeleted = file.delete();
			if (!isFileDeleted)
				Log.e("could not delete file, being used by some other program. File: ", file.getPath());
		}
	}

	/***
	 * Generates a file for a picture to save in the external storage directory.
	 * 
	 * @return created file.
	 */
	private File createPictureFile() {
		// Millisecond timestamps make names distinct unless two files of one kind are made in the
		// same millisecond.
		return new File(Environment.getExternalStorageDirectory(), "reporter_picture_" + System.currentTimeMillis()
			+ ".jpg");
	}

	/***
	 * Generates a file for a video to save in the external storage directory.
	 * 
	 * @return created file.
	 */
	private File createVideoFile() {
		return new File(Environment.getExternalStorageDirectory(), "reporter_video_" + System.currentTimeMillis()
			+ ".3gp");
	}

	/***
	 * Generates a file for a audio to save in the external storage directory.
	 * 
	 * @return created file.
	 */
	private File createAudioFile() {
		return new File(Environment.getExternalStorageDirectory(), "reporter_audio_" + System.currentTimeMillis()
			+ ".mp4");
	}

	/**
	 * Gives the URI of the picture that was captured by the camera.
	 * 
	 * @return the URI of the captured image.
	 */
	public Uri getUriPicture() {
		return uriPicture;
	}

	/**
	 * Sets the URI of the captured picture.
	 * 
	 * @param uriPicture
	 *            the URI of the captured image.
	 */
	public void setUriPicture(Uri uriPicture) {
		// Replacing a picture deletes the previous file, so a URI handed out earlier stops
		// pointing at an existing file.
		if (this.uriPicture != null) {
			cleanupTempFile(this.uriPicture);
		}
		this.uriPicture = uriPicture;
	}

	/**
	 * Gives the URI of the video that was captured by the camera.
	 * 
	 * @return the URI of the captured video.
	 */
	public Uri getUriVideo() {
		return uriVideo;
	}

	/**
	 * Sets the URI of the captured video.
	 * 
	 * @param uriVideo
	 *            the URI of the captured video.
	 */
	public void setUriVideo(Uri uriVideo) {
		// Same replace-and-delete rule as for pictures.
		if (this.uriVideo != null) {
			cleanupTempFile(this.uriVideo);
		}
		this.uriVideo = uriVideo;
	}

	/**
	 * @return the uriAudio
	 */
	public Uri getUriAudio() {
		return uriAudio;
	}

	/**
	 * @param uriAudio
	 *            the uriAudio to set
	 */
	public void setUriAudio(Uri uriAudio) {
		// Same replace-and-delete rule as for pictures.
		if (this.uriAudio != null) {
			cleanupTempFile(this.uriAudio);
		}
		this.uriAudio = uriAudio;
	}
}
