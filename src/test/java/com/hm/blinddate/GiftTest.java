package com.hm.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.ViewGroup;

import com.cyvozo.gift.spine.utils.MD5UtilsCompat;
import com.talrivan.videogift.VideoGiftPlugin;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private static final String VIDEO = "com.talrivan.cupid/videogift";
    private static final String SPINE = "inke.channel.spine";

    private final File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void videoPlaysToTheEndOrReportsMissingAndBadFiles() throws Exception {
        DartSide dart = DartSide.start(null);
        File ok = new File(dir, "ok.mp4");
        Files.write(ok.toPath(), mp4(600));
        File bad = new File(dir, "bad.mp4");
        Files.write(bad.toPath(), "no video".getBytes(StandardCharsets.UTF_8));

        assertEquals(3, code(dart.value(VIDEO, "start", map("filePath", ok.getPath()))));
        assertEquals(1, code(dart.value(VIDEO, "start", map("filePath", new File(dir, "none.mp4").getPath()))));
        assertEquals(2, code(dart.value(VIDEO, "start", map("filePath", bad.getPath()))));

        // stop ends a 5 s video: its start replies "played" then
        Files.write(ok.toPath(), mp4(5000));
        Object[] reply = new Object[1];
        dart.activity.getFlutterEngine().getDartExecutor().dartSend(VIDEO,
                new MethodCall("start", map("filePath", ok.getPath())), r -> reply[0] = r);
        DartSide.idle(500);
        assertNull(reply[0]);
        long stop = System.currentTimeMillis();
        assertNull(dart.value(VIDEO, "stop", null));
        while (reply[0] == null && System.currentTimeMillis() - stop < 3000) {
            DartSide.idle(20);
        }
        assertEquals(3, code(((List<?>) reply[0]).get(0)));
        assertTrue(System.currentTimeMillis() - stop < 1000);

        // a start right after a stop: the stopped one replies "played", the new one plays to its end
        File shortOne = new File(dir, "short.mp4");
        Files.write(shortOne.toPath(), mp4(400));
        List<Object> stopped = new ArrayList<>();
        List<Object> next = new ArrayList<>();
        dart.activity.getFlutterEngine().getDartExecutor().dartSend(VIDEO,
                new MethodCall("start", map("filePath", ok.getPath())), stopped::add);
        dart.value(VIDEO, "stop", null);
        dart.activity.getFlutterEngine().getDartExecutor().dartSend(VIDEO,
                new MethodCall("start", map("filePath", shortOne.getPath())), next::add);
        DartSide.idle(2000);
        assertEquals(1, stopped.size());
        assertEquals(1, next.size());
        assertEquals(3, code(((List<?>) stopped.get(0)).get(0)));
        assertEquals(3, code(((List<?>) next.get(0)).get(0)));
    }

    @Test
    public void videoPluginOnAnEngineAnswersOnItsChannelInItsActivity() throws Exception {
        FlutterActivity host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.getFlutterEngine().addPlugin(new VideoGiftPlugin());
        File ok = new File(dir, "engine.mp4");
        Files.write(ok.toPath(), mp4(300));
        List<Object> replies = new ArrayList<>();
        host.getFlutterEngine().getDartExecutor().dartSend(VIDEO, new MethodCall("start", map("filePath", ok.getPath())), replies::add);
        for (long end = System.currentTimeMillis() + 3000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            DartSide.idle(20);
        }
        assertEquals(3, code(((List<?>) replies.get(0)).get(0)));
        ViewGroup content = host.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof TextureView);
    }

    @Test
    public void spineChannelPlaysFolderWithAvatarAndRepliesItsPath() throws Exception {
        DartSide dart = DartSide.start(null);
        File bundle = bundle(new File(dir, "anim"));
        Map<String, Object> args = map("absPath", bundle.getPath());
        args.put("path", "gifts/rocket");
        args.put("sender_avatar", "https://img.example.com/gift/avatar.png");
        long start = System.currentTimeMillis();

        assertEquals(bundle.getPath(), dart.value(SPINE, "start", args));
        // 2 s of preparing, then the animation's 0.8 s
        assertTrue(System.currentTimeMillis() - start >= 2800);
        assertFalse(LocalServer.get().received("/gift/avatar.png").isEmpty());
        assertEquals("", dart.value(SPINE, "stop", null));
    }

    @Test
    public void spineViewDownloadsUnzipsAndPlaysUrlsAndStops() throws Exception {
        DartSide dart = DartSide.start(null);
        System.setProperty("gift.dir", bundle(new File(dir, "zip")).getParent());
        assertEquals(3, dart.value("flutter/platform_views", "create", map("viewType", "SpineAnimationView", "id", 3)));
        String url = "https://cdn.example.com/gift/spine.zip";

        assertEquals("", dart.value("SpineAnimationView_3", "start", map("url", url)));
        String played = dart.activity.getFilesDir() + "/spine/" + MD5UtilsCompat.encode(url) + "/rocket.bundle";
        assertEquals(completion(played), waitFor(dart, "animationDidComplete", 6000));
        // a url that serves no animation completes as "error"
        dart.value("SpineAnimationView_3", "start", map("url", "https://cdn.example.com/gift/none.zip"));
        assertEquals(completion("error"), waitFor(dart, "animationDidComplete", 4000));

        dart.log.clear();
        dart.value("SpineAnimationView_3", "start", map("path", played));
        DartSide.idle(300); // loads, then plays
        assertEquals("", dart.value("SpineAnimationView_3", "stop", null));
        assertEquals("none", waitFor(dart, "animationDidComplete", 3000));
    }

    private static String completion(String path) {
        return "call SpineAnimationView_3 animationDidComplete " + DartSide.json(map("path", path));
    }

    private static String waitFor(DartSide dart, String method, long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; DartSide.idle(20)) {
            for (String line : dart.log.toArray(new String[0])) {
                if (line.contains(method)) {
                    dart.log.remove(line);
                    return line;
                }
            }
        }
        return "none";
    }

    /** An animation folder as Spine exports it: skeleton, atlas, image, plus its head model. */
    private static File bundle(File parent) throws Exception {
        File bundle = new File(parent, "rocket.bundle");
        bundle.mkdirs();
        Files.write(new File(bundle, "rocket.json").toPath(), ("{\"slots\":[{\"name\":\"head_a\"}],\"animations\":"
                + "{\"fly\":{\"bones\":{\"root\":{\"rotate\":[{\"time\":0},{\"time\":0.8}]}}}}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bundle, "rocket.atlas").toPath(), "rocket.png\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bundle, "rocket.png").toPath(), new byte[8]);
        Files.write(new File(bundle, "head.json").toPath(), "{\"sender\":\"head_a\"}".getBytes(StandardCharsets.UTF_8));
        return bundle;
    }

    /** An MP4 holding only its 'ftyp' box and a movie header of the given duration. */
    private static byte[] mp4(int durationMs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(durationMs);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    private static int code(Object reply) {
        return (Integer) ((Map<?, ?>) reply).get("code");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
