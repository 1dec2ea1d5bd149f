/*
 * Runs one real ffmpeg conversion per extension and reads the output's codec back with ffprobe, so
 * it needs both tools on the PATH.
 */
package com.galvolix.audiovideoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import ffmpeg.FfmpegCommand;
import testing.TestSupport;

/** Each codec button's settings, run through ffmpeg, give a file of that codec. */
@RunWith(Parameterized.class)
public class CodecConversionTest {
    /**
     * As a class rule the folder is shared by every parameter run; each run rewrites tone.wav and
     * writes its own out file.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    @Parameter(0)
    public String extension;
    @Parameter(1)
    public String codecName;

    @Parameters(name = "{0}")
    public static Object[][] codecs() {
        // Several extensions share a codec: m4a and 3gp are both expected to give aac, and amr
        // gives amr_nb.
        return new Object[][]{{"mp3", "mp3"}, {"aac", "aac"}, {"m4a", "aac"}, {"ogg", "vorbis"},
                {"wav", "pcm_s16le"}, {"amr", "amr_nb"}, {"3gp", "aac"}, {"flac", "flac"}};
    }

    @Test
    public void convertsToTheCodec() throws Exception {
        File tone = TestSupport.makeTone(new File(folder.getRoot(), "tone.wav"));
        Map settings = new HashMap();
        AvConfig.applyCodec(extension, settings);
        File output = new File(folder.getRoot(), "out." + extension);
        // -y lets ffmpeg overwrite an existing file, and the codec arguments come after the input
        // so they apply to the output.
        int exitCode = new FfmpegCommand.Builder().addArg("-y").addOption("-i", tone.getPath())
                .addArgs(AvConfig.toArgs(settings)).setOutput(output.getPath()).build().run(line -> { });
        // Exit code 0 and a non-empty file could still hide a wrong codec, hence the ffprobe check
        // last.
        assertEquals(0, exitCode);
        assertTrue(output.length() > 0);
        assertEquals(codecName, TestSupport.ffprobe(output, "stream=codec_name"));
    }
}
