/*
 * Plain JUnit checks of ParseUtils without an Android runtime: parseXML maps feed XML onto the xml
 * model classes, removeEmptyXmlTags strips empty elements first, and malformed input gives null
 * instead of an exception.
 */
package com.zallador.mdrmigration.custom;

import com.zallador.mdrmigration.xml.AvCustomXML;
import com.zallador.mdrmigration.xml.PlaylistItemsXML;
import com.zallador.mdrmigration.xml.TrafficItemsXML;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ParseUtilsTest {

    @Test
    public void feedShapesMapToTheModel() {
        // attributes as "@name", text beside attributes as "$", one TAKE where a List is declared
        PlaylistItemsXML playlist = ParseUtils.parseXML("<playlist><TAKE STATUS=\"now\"><title> Titel </title>"
                + "<image height=\"60\" width=\"80\">http://x/c.png</image></TAKE></playlist>", PlaylistItemsXML.class, true, true);
        // A single TAKE element still arrives as a list of one.
        assertEquals(1, playlist.TAKE.size());
        assertEquals("now", playlist.TAKE.get(0).status);
        // The spaces around " Titel " are not kept in the field.
        assertEquals("Titel", playlist.TAKE.get(0).title);
        assertEquals("http://x/c.png", playlist.TAKE.get(0).image.get(0).url);
        // The width attribute stays the string "80".
        assertEquals("80", playlist.TAKE.get(0).image.get(0).width);

        // repeated siblings become a list, the root <tic> is dropped
        TrafficItemsXML traffic = ParseUtils.parseXML("<tic><system><UPT>1</UPT></system><message NUM=\"1\"/>"
                + "<message NUM=\"2\"><wgs84 lng=\"12.1\" lat=\"51.2\"/></message></tic>", TrafficItemsXML.class, true, true);
        assertEquals(2, traffic.message.size());
        // The first message has no wgs84 element; the second has one, giving one lng/lat item.
        assertEquals(1, traffic.message.get(1).getLnglatItems().size());
    }

    @Test
    public void emptyTagsAreRemovedBeforeParsingNumbers() {
        // The second asset contains only a whitespace element, so it is removed along with its
        // contents.
        String xml = ParseUtils.removeEmptyXmlTags("<av><title/><type></type><assets><asset><bitrateAudio>128</bitrateAudio>"
                + "<icecastHttpStreamUrl>http://s/128</icecastHttpStreamUrl></asset><asset><x> </x></asset></assets></av>");
        assertFalse(xml.contains("<title"));
        assertFalse(xml.contains("<type"));
        AvCustomXML avCustom = ParseUtils.parseXML(xml, AvCustomXML.class, true, true);
        // Only the asset with content remains, and its bitrateAudio text "128" parses to the int
        // 128.
        assertEquals(1, avCustom.assets.asset.size());
        assertEquals(128, avCustom.assets.asset.get(0).bitrateAudio);
    }

    @Test
    public void brokenXmlGivesNull() {
        // The closing tag does not match the open <b>, so the result is null.
        assertNull(ParseUtils.parseXML("<a><b></a>", PlaylistItemsXML.class, true, true));
    }
}
