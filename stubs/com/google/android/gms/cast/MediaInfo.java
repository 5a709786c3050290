/*
 * Stand-in for Google Play services' MediaInfo: describes one media item for a cast receiver.
 * A data holder that keeps what its Builder is given.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String _contentId;
	private int _streamType;
	private String _contentType;
	private MediaMetadata _metadata;

	private MediaInfo(String contentId) {
		_contentId = contentId;
	}

	/** The URL of the media. */
	public String getContentId() {
		return _contentId;
	}

	public int getStreamType() {
		return _streamType;
	}

	/** The MIME type, e.g. "video/mp4". */
	public String getContentType() {
		return _contentType;
	}

	public MediaMetadata getMetadata() {
		return _metadata;
	}

	public static final class Builder {

		private final MediaInfo _info;

		public Builder(String contentId) {
			_info = new MediaInfo(contentId);
		}

		public Builder setStreamType(int streamType) {
			_info._streamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			_info._contentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			_info._metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return _info;
		}
	}
}
