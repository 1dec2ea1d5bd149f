/*
 * Builder collects ffmpeg arguments and puts the output path last. The built command is
 * Serializable, so it can travel between activities. run starts ffmpeg, hands its merged output to
 * a listener line by line and returns the exit code, and findTime reads hh:mm:ss times out of
 * those lines.
 */
package ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The arguments of one run of the ffmpeg program (on the PATH); Serializable, so it travels in an
 * Intent.
 */
public class FfmpegCommand implements Serializable {
    /**
     * Declared as an ArrayList so the command serializes together with its arguments.
     */
    private final ArrayList<String> args;

    private FfmpegCommand(ArrayList<String> args) {
        this.args = args;
    }

    /**
     * Runs ffmpeg and hands each line it prints to the listener; progress lines end in a carriage
     * return and count as lines too. Returns ffmpeg's exit code.
     */
    public int run(OutputListener listener) throws IOException, InterruptedException {
        // -nostdin keeps ffmpeg from reading input from the terminal, and -hide_banner cuts its
        // start-up text.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-hide_banner"));
        command.addAll(args);
        // ffmpeg writes its log to stderr, so merging stderr into stdout lets one reader see both
        // progress and errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Reading to the end before waitFor keeps the pipe drained, so ffmpeg never stalls on
            // a full buffer; the listener runs on the thread that called run.
            for (String line; (line = output.readLine()) != null; ) {
                listener.onLine(line);
            }
        }
        return process.waitFor();
    }

    /**
     * The time that follows the label in a line of ffmpeg's output, in milliseconds, or -1. For
     * example "Duration: 00:01:02.50" with label "Duration: " gives 62500.
     */
    public static long findTime(String line, String label) {
        // Quoting makes the label's characters literal. For example, "time=01:00:00.04" with label
        // "time=" gives 3600040, and the fraction of a second may be absent.
        Matcher matcher = Pattern.compile(Pattern.quote(label) + "(\\d+):(\\d+):(\\d+(\\.\\d+)?)").matcher(line);
        if (!matcher.find()) return -1;
        return Math.round((Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3))) * 1000);
    }

    public interface OutputListener {
        void onLine(String line);
    }

    /**
     * Arguments in the order they are added; the output path comes last.
     */
    public static class Builder {
        private final ArrayList<String> args = new ArrayList<>();
        private String output;

        public Builder addArg(String arg) {
            args.add(arg);
            return this;
        }

        public Builder addOption(String name, String value) {
            args.add(name);
            args.add(value);
            return this;
        }

        public Builder addArgs(List<String> more) {
            args.addAll(more);
            return this;
        }

        public Builder setOutput(String path) {
            output = path;
            return this;
        }

        public FfmpegCommand build() {
            // build copies the arguments, so the builder can change and build again without
            // altering commands it built earlier.
            ArrayList<String> all = new ArrayList<>(args);
            if (output != null) all.add(output);
            return new FfmpegCommand(all);
        }
    }
}
