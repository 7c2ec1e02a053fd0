/*
 * Shows saved media files in a RecyclerView, one row per Video with a thumbnail, name, date and
 * time. The adapter keeps the very list passed in, so deleting a row also removes the entry from
 * the caller's list. Each row's more button opens a popup to delete, open or share the file; files
 * go to other apps as FileProvider content URIs with read permission granted. A tap on a row goes
 * to the listener set with setOnItemClickListener.
 */
package com.landara.sf_instagram_video_downloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.landara.sf_instagram_video_downloader.R;
import com.landara.sf_instagram_video_downloader.model.Video;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Video> videos;
    /**
     * Must be set before any row is tapped, because row clicks call it without a null check.
     */
    private VideoItemClickListener itemClickListener;

    public interface VideoItemClickListener {
        void onItemClick(View v, int position, Video video);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, moreButton, playIcon;
        private TextView titleView;
        private TextView dateView;
        private TextView timeView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_video);
            titleView = itemView.findViewById(R.id.item_txt_title);
            dateView = itemView.findViewById(R.id.item_txt_date);
            timeView = itemView.findViewById(R.id.time);
            moreButton = itemView.findViewById(R.id.imageViewMoreVideo);
            playIcon = itemView.findViewById(R.id.playerIc);
            itemView.setOnClickListener(view -> onItemClicked(view, view));
        }

        /**
         * The position is read at click time, so it reflects any moves made after the row was
         * bound.
         */
        private void onItemClicked(View v, View view) {
            itemClickListener.onItemClick(v, getAdapterPosition(), videos.get(getAdapterPosition()));
        }
    }

    public VideoAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Exceptions are logged and swallowed so the dialog callback does not crash.
     */
    private void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    private void confirmDelete(String path, int position) {
        // Both buttons share this listener; only the positive button deletes the file, removes the
        // entry and refreshes the list.
        DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteFile(path);
                videos.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        };
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to delete this video?")
                .setPositiveButton("Yes", onClickListener)
                .setNegativeButton("No", onClickListener)
                .show();
    }

    private void shareVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // getUriForFile needs a provider declared with the authority package name plus ".provider"
        // and a path inside its configured roots, otherwise it throws IllegalArgumentException;
        // the grant flag lets the chosen app read the content URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    private void openVideo(String path) {
        // The explicit video/mp4 type lets a player app match the intent.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private Video getVideo(int position) {
        return videos.get(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            Video video = getVideo(position);
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Rows of type 1 hide the more button and the play icon, so they offer no delete, open
            // or share actions.
            videoViewHolder.moreButton.setVisibility(video.getType() == 1 ? View.GONE : View.VISIBLE);
            videoViewHolder.playIcon.setVisibility(video.getType() == 1 ? View.GONE : View.VISIBLE);
            // Every ".mp4" in the name becomes a space, so "clip.mp4" shows as "clip ".
            videoViewHolder.titleView.setText(video.getName()
                    .replace(".mp4", " "));
            videoViewHolder.dateView.setText(video.getDate());
            videoViewHolder.timeView.setText(video.getTime());
            videoViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, videoViewHolder.moreButton);
                    popupMenu.inflate(R.menu.vidmenu);
                    // Runs the delete, open or share action for those ids, does nothing for other
                    // ids, and returns false in every case.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.delete:
                                    confirmDelete(video.getPath(), position);
                                    break;
                                case R.id.open:
                                    openVideo(video.getPath());
                                    break;
                                case R.id.share:
                                    shareVideo(video.getPath());
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            // Glide loads the thumbnail straight from the file path into the row's image view.
            Glide.with(context).load(video.getPath()).into(videoViewHolder.thumbnail);
        }
    }

    public void setOnItemClickListener(VideoItemClickListener videoItemClickListener) {
        itemClickListener = videoItemClickListener;
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false));
    }
}
