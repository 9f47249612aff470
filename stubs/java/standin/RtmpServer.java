/*
 * Needs nginx on the PATH and stubs/rtmp/nginx.conf relative to the working directory. It waits up
 * to about 5 s (100 tries, 50 ms apart) for port 1935, then fails with nginx's log.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the real RTMP server for a run: Debian's nginx with libnginx-mod-rtmp and the config in
 * stubs/rtmp, on 127.0.0.1:1935, recording each stream to <folder>/<name>.flv. stop() ends the
 * process this started.
 */
public class RtmpServer {
    public static final String URL = "rtmp://127.0.0.1:1935/live/";
    private final Process process;
    public final File folder;

    public RtmpServer(File folder) throws IOException, InterruptedException {
        this.folder = folder;
        folder.mkdirs();
        String conf = new String(Files.readAllBytes(new File("stubs/rtmp/nginx.conf").toPath()), StandardCharsets.UTF_8)
                .replace("RECORD_DIR", folder.getAbsolutePath());
        File confFile = new File(folder, "nginx.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder("nginx", "-p", folder.getAbsolutePath() + "/", "-c", confFile.getAbsolutePath(), "-e", "stderr")
                .redirectErrorStream(true).redirectOutput(new File(folder, "nginx.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 1935)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(50);
            }
        }
        stop();
        throw new IOException("nginx did not start: " + new String(Files.readAllBytes(new File(folder, "nginx.log").toPath())));
    }

    public File recording(String name) {
        return new File(folder, name + ".flv");
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
