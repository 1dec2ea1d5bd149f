/*
 * Keeps output settings as a name-to-text map. applyCodec picks the encoder from the file
 * extension and keeps the AMR-only sample rate and channels in step with it. toArgs turns the map
 * into ffmpeg options in a fixed order. parseSettings reads the map back from the JSON that
 * AVConfigActivity passes around.
 */
package com.galvolix.audiovideoconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Output settings as a map of names to text values, and the ffmpeg arguments they give.
 */
public abstract class AvConfig {
    static final String CODEC = "codec";
    static final String BITRATE = "bitrate";
    static final String SAMPLE_RATE = "sample_rate";
    static final String CHANNELS = "channels";
    /** Each setting's ffmpeg option, in the order the arguments take. */
    static final String[][] OPTIONS = {{CODEC, "-c:a"}, {BITRATE, "-b:a"}, {SAMPLE_RATE, "-ar"}, {CHANNELS, "-ac"}};
    private static final String AMR_ENCODER = "libopencore_amrnb";
    /**
     * The lookup is case-sensitive, so only these lower-case extensions find an encoder.
     */
    private static final Map<String, String> ENCODERS = Map.of("mp3", "libmp3lame", "aac", "aac", "m4a", "aac",
            "ogg", "libvorbis", "wav", "pcm_s16le", "amr", AMR_ENCODER, "3gp", "aac", "flac", "flac");

    /**
     * Sets the audio encoder for the output file's extension. AMR-NB takes only 8000 Hz mono, so
     * amr sets those too, and a switch away from amr removes them again.
     */
    public static void applyCodec(String extension, Map settings) {
        // Leaving AMR drops whatever sample rate and channels are set, including values the user
        // gave, so amr followed by mp3 ends with neither 8000 nor 1.
        if (AMR_ENCODER.equals(settings.get(CODEC))) {
            settings.remove(SAMPLE_RATE);
            settings.remove(CHANNELS);
        }
        // An unlisted extension stores null as the codec, in a map that accepts null, and toArgs
        // then leaves the codec out.
        settings.put(CODEC, ENCODERS.get(extension));
        if (AMR_ENCODER.equals(settings.get(CODEC))) {
            settings.put(SAMPLE_RATE, "8000");
            settings.put(CHANNELS, "1");
        }
    }

    /**
     * For example codec libmp3lame and bitrate 192k give "-c:a libmp3lame -b:a 192k".
     */
    public static List<String> toArgs(Map settings) {
        List<String> args = new ArrayList<>();
        // Walking OPTIONS rather than the map keeps the argument order fixed and ignores keys that
        // are not settings.
        for (String[] option : OPTIONS) {
            if (settings.get(option[0]) != null) {
                args.add(option[1]);
                args.add(settings.get(option[0]).toString());
            }
        }
        return args;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static Map parseSettings(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> settings = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString gives a JSON number as text, so a value of 2 becomes "2".
                settings.put(key, object.getString(key));
            }
            return settings;
        } catch (JSONException e) {
            return null;
        }
    }
}
