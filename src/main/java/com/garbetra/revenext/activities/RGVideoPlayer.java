package com.garbetra.revenext.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.utilities.RGVisiblityHandler;

/**
 * Plays one video full screen. The launching intent carries the video's address as a String
 * extra whose key is the string resource R.string.url: a remote URL of a posted video, or the
 * content:// or file:// uri of a video just recorded or picked on the device. Playback starts at
 * once, with the standard media controls; back closes the player.
 */
public class RGVideoPlayer extends Activity {

	private VideoView _videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		// The extra must be present, since Uri.parse throws on null.
		String url = getIntent().getStringExtra(getString(R.string.url));

		_videoView = (VideoView) findViewById(R.id.video_player_view);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(_videoView);
		_videoView.setMediaController(mediaController);
		_videoView.setVideoURI(Uri.parse(url));
		_videoView.requestFocus();
		// start() may come before the video is prepared; VideoView begins playback once it is.
		_videoView.start();
	}

	@Override
	protected void onResume() {
		// Counter goes up on every resume and down on every pause, so the two calls must stay
		// paired.
		RGVisiblityHandler.incrementUiCounter();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Decremented before super.onPause, mirroring onResume, where it goes up before
		// super.onResume.
		RGVisiblityHandler.decrementUiCounter();
		super.onPause();
	}

}
