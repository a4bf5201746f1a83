package com.garbetra.revenext.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a video for a request video field. RGToDoDetails starts it for a result with no extras.
 * The camera preview shows at once; recordButton starts recording into a new file of the app's
 * movies folder and, tapped again, stops it. The activity then finishes with RESULT_OK and an
 * intent whose data is the file:// uri of the video. The caller asks the media store for the
 * file's path, finds no row for a file:// uri, and takes the path from the uri itself. Back
 * before stopping gives RESULT_CANCELED and keeps no file.
 */
@SuppressWarnings("deprecation")
public class RGCameraActivity extends Activity implements
		View.OnClickListener, SurfaceHolder.Callback {

	private SurfaceView _cameraPreview;
	private ImageButton _recordButton;

	/** The preview's holder while its surface exists; null otherwise. */
	private SurfaceHolder _previewHolder;

	/**
	 * Open only from a successful onResume until onPause; null otherwise.
	 */
	private Camera _camera;
	/**
	 * Set only while recording. Every path that ends a recording releases it and clears this
	 * reference.
	 */
	private MediaRecorder _mediaRecorder;

	/** The file being recorded. */
	private File _videoFile;

	private boolean _isRecording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);

		_cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
		_cameraPreview.getHolder().addCallback(this);
		_recordButton = (ImageButton) findViewById(R.id.recordButton);
		_recordButton.setOnClickListener(this);
	}

	/**
	 * The camera is opened on every resume and released on every pause, so other apps can use it
	 * while this one is in the background. Without a camera the activity closes with a toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null when there is no back-facing camera and throws when the
			// camera is busy. Both lead to the toast below.
			_camera = Camera.open();
		} catch (RuntimeException e) {
			Log.w("RGCameraActivity", e);
			_camera = null;
		}
		if (_camera == null) {
			Toast.makeText(this, getString(R.string.camera_not_found),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// On the first resume the surface does not exist yet, and surfaceCreated starts the
		// preview. If the surface outlived a pause, the preview is restarted here.
		if (_previewHolder != null) {
			startPreview(_previewHolder);
		}
	}

	/**
	 * A recording still running is dropped together with its file.
	 */
	@Override
	protected void onPause() {
		if (_isRecording) {
			releaseMediaRecorder();
			_videoFile.delete();
			_isRecording = false;
			_recordButton.setImageResource(R.drawable.camera_record);
		}
		// Released after the recorder, which was using this camera.
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.recordButton) {
			if (_isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		_previewHolder = holder;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume does not point the camera at a surface that is gone.
		_previewHolder = null;
	}

	private void startPreview(SurfaceHolder holder) {
		if (_camera == null) {
			return;
		}
		try {
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		} catch (IOException e) {
			Log.w("RGCameraActivity", e);
		}
	}

	/**
	 * Hands the camera to a new MediaRecorder and starts recording into
	 * request_video&lt;time&gt;.mp4. If the recorder cannot start, nothing is recorded and the
	 * button stays on record.
	 */
	private void startRecording() {
		if (_camera == null) {
			return;
		}
		File moviesDirectory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (moviesDirectory == null) {
			Toast.makeText(this, getString(R.string.storage_not_found),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The name holds the current time in milliseconds, e.g. request_video1500000000000.mp4, so
		// each recording gets a new file.
		_videoFile = new File(moviesDirectory, "request_video"
				+ String.valueOf(System.currentTimeMillis()) + ".mp4");

		// The camera must be unlocked before it goes to setCamera, or the recorder cannot use it.
		_camera.unlock();
		_mediaRecorder = new MediaRecorder();
		_mediaRecorder.setCamera(_camera);
		// MediaRecorder needs this order: sources, then output format, then encoders and output
		// file, then prepare and start.
		_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		_mediaRecorder.setOutputFile(_videoFile.getAbsolutePath());
		_mediaRecorder.setPreviewDisplay(_cameraPreview.getHolder().getSurface());
		try {
			_mediaRecorder.prepare();
			_mediaRecorder.start();
		} catch (Exception e) {
			Log.w("RGCameraActivity", e);
			releaseMediaRecorder();
			_videoFile.delete();
			return;
		}
		_isRecording = true;
		_recordButton.setImageResource(R.drawable.camera_stop);
	}

	/**
	 * Stops the recording and returns the file's uri. MediaRecorder.stop() fails when no data was
	 * recorded yet (a tap right after start); that file is dropped and the user can record again.
	 */
	private void stopRecording() {
		boolean recorded = true;
		try {
			_mediaRecorder.stop();
		} catch (RuntimeException e) {
			Log.w("RGCameraActivity", e);
			recorded = false;
		}
		// Released whether or not stop succeeded.
		releaseMediaRecorder();
		_isRecording = false;
		_recordButton.setImageResource(R.drawable.camera_record);

		if (!recorded) {
			_videoFile.delete();
			return;
		}

		Intent resultIntent = new Intent();
		resultIntent.setData(Uri.fromFile(_videoFile));
		// The result stays inside this app; naming the package says so, and Android then lets a
		// file:// uri through.
		resultIntent.setPackage(getPackageName());
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void releaseMediaRecorder() {
		if (_mediaRecorder != null) {
			_mediaRecorder.reset();
			_mediaRecorder.release();
			_mediaRecorder = null;
		}
	}

	private void releaseCamera() {
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

}
