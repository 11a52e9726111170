package com.selvavia.attitude;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records, by asset name, every sound the app hands to MediaPlayer. */
final class Sounds {
    static final List<String> played = new ArrayList<>();

    static void record(Context context) throws IOException {
        played.clear();
        // An asset's file descriptor is the package's; its offset tells which asset it is
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Map<DataSource, String> names = new HashMap<>();
        for (String dir : new String[]{"takeoff", "landing", "rotate", "power"}) {
            for (String file : context.getAssets().list(dir)) {
                try (AssetFileDescriptor afd = context.getAssets().openFd(dir + "/" + file)) {
                    names.put(DataSource.toDataSource("asset@" + afd.getStartOffset()), dir + "/" + file);
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(names.get(source));
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }
}
