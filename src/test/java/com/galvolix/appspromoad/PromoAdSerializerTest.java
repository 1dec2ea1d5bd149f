/*
 * Checks that PromoAdSerializer turns ads into text and back while keeping the concrete class,
 * every field, the shown flag and the localized maps. It also checks that null, empty or
 * unreadable text deserializes to null instead of throwing.
 */
package com.galvolix.appspromoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoAdSerializerTest {
    @Test
    public void adsSurviveSerializationAsTheirOwnClass() {
        PromoAd ad = new PromoAd(3, 1, Map.of("en", "Title", "de", "Titel"), Map.of("en", "Text"),
                "https://shop.example/app", "https://youtu.be/abcdefghijk");
        ad.setShown(true);
        PromoAd back = PromoAdSerializer.deserialize(PromoAdSerializer.serialize(ad));
        assertEquals(PromoAd.class, back.getClass());
        assertEquals(3, back.getAdId());
        assertEquals(1, back.getAdType());
        assertEquals("Titel", back.getTitle("de"));
        // There is no "fr" entry, so the only entry, the "en" text, is returned.
        assertEquals("Text", back.getDescription("fr"));
        assertEquals("https://shop.example/app", back.getUrl());
        assertEquals("https://youtu.be/abcdefghijk", back.getPromoUrl());
        assertTrue(back.isShown());

        // The subclass survives the round trip, together with its width and height.
        SizedPromoAd sized = (SizedPromoAd) PromoAdSerializer.deserialize(PromoAdSerializer.serialize(
                new SizedPromoAd(4, 2, Map.of("en", "Image"), Map.of(), "u", "p", 1200, 628)));
        assertEquals(1200, sized.getWidth());
        assertEquals(628, sized.getHeight());
        assertEquals("Image", sized.getTitle("en"));
    }

    @Test
    public void nullEmptyAndDamagedTextGiveNoAd() {
        // Serializing null gives text that reads back as null.
        assertNull(PromoAdSerializer.deserialize(PromoAdSerializer.serialize(null)));
        assertNull(PromoAdSerializer.deserialize(""));
        assertNull(PromoAdSerializer.deserialize("not an ad at all"));
        // Even text that starts with the class name and a colon gives null when its body cannot be
        // decoded.
        assertNull(PromoAdSerializer.deserialize("PromoAd:%%not base64%%"));
    }
}
