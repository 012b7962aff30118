/*
 * Binds each GameModel to a game_item view and fetches each logo URL at most once. getView marks
 * the URL in logos before queueing the download on the shared worker. The worker decodes and posts
 * the result to the main thread, which stores it and calls notifyDataSetChanged, so the grid binds
 * again and finds the bitmap. logos is read and written only on the main thread, so the HashMap
 * needs no lock. A failed load stays null and is never retried while this adapter lives.
 */
package com.renveza.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game grid's adapter: each item shows the game's logo and holds its URL in tvImageUrl,
 * which MainActivity reads when the item is tapped.
 */
public class GameGVAdapter extends ArrayAdapter<GameModel> {
    /** One worker for all grid adapters, so that a new grid does not leave another thread behind. */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the posted result runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Logos by URL, null while loading or when it could not be loaded. */
    private final Map<String, Bitmap> logos = new HashMap<>();

    public GameGVAdapter(@NonNull Context context, ArrayList<GameModel> games) {
        // Layout id 0 is passed because getView inflates game_item itself.
        super(context, 0, games);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        GameModel game = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.game_item, parent, false);
        }
        ImageView iVImageUrl = convertView.findViewById(R.id.iVImageUrl);
        TextView tvImageUrl = convertView.findViewById(R.id.tvImageUrl);

        String url = game.getImageUrl();
        tvImageUrl.setText(url);
        // null while loading, so that a recycled view does not keep another game's logo
        iVImageUrl.setImageBitmap(logos.get(url));
        // containsKey, not get, because a null value means a load is pending or has failed; this
        // stops duplicate requests when views rebind.
        if (logos.containsKey(url)) {
            return convertView;
        }
        logos.put(url, null);

        // Load the logo in the background, keep it and show it on the main thread
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream stream = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    // Any failure, a bad URL or a network error, leaves bitmap null; decodeStream
                    // also returns null for undecodable data.
                    Log.e("Error", "" + e.getMessage());
                }

                final Bitmap logoBitmap = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logos.put(url, logoBitmap);
                        // Makes the grid call getView again, which now shows the stored bitmap.
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return convertView;
    }
}
