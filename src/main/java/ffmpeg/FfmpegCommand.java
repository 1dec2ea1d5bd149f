package ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The arguments of one run of the ffmpeg program (on the PATH); Serializable, so it travels in an
 * Intent.
 */
public class FfmpegCommand implements Serializable {
    private final ArrayList<String> args;

    private FfmpegCommand(ArrayList<String> args) {
        this.args = args;
    }

    /**
     * Runs ffmpeg and hands each line it prints to the listener; progress lines end in a carriage
     * return and count as lines too. Returns ffmpeg's exit code.
     */
    public int run(OutputListener listener) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-hide_banner"));
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = output.readLine()) != null; ) {
                listener.onLine(line);
            }
        }
        return process.waitFor();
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
            ArrayList<String> all = new ArrayList<>(args);
            if (output != null) all.add(output);
            return new FfmpegCommand(all);
        }
    }
}
