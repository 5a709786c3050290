package com.eldalia.android.greenmonster.view.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Comment;

/**
 * Holds the views of a comment row (layout row_comment): the comment part (avatar, user, date,
 * text), the loading part with its text, and a message line. One of the three shows at a time.
 */
public class CommentCellViewWrapper {
	/**
	 * Ids of the ImageViews whose tag carries the URL the thumbnail adapter loads: the avatar.
	 */
	public static final int[] IMAGE_IDS = { R.id.image };

	private View _base;
	private View _main = null;
	private View _loading = null;
	private TextView _loadingText = null;
	private ImageView _avatar = null;
	private TextView _user = null;
	private TextView _date = null;
	private TextView _content = null;
	private TextView _message = null;

	public CommentCellViewWrapper(View base) {
		_base = base;
	}

	public View getMain() {
		if (_main == null) {
			_main = _base.findViewById(R.id.main);
		}
		return _main;
	}

	public View getLoading() {
		if (_loading == null) {
			_loading = _base.findViewById(R.id.loading);
		}
		return _loading;
	}

	public TextView getLoadingText() {
		if (_loadingText == null) {
			_loadingText = (TextView)_base.findViewById(R.id.loading_text);
		}
		return _loadingText;
	}

	/**
	 * Shows the comment: user, posted date and text. The avatar's tag is set to its URL for the
	 * thumbnail adapter, with the placeholder image shown until it loads.
	 */
	public void populateFrom(Comment comment) {
		getLoading().setVisibility(View.GONE);
		getMessage().setVisibility(View.GONE);
		getMain().setVisibility(View.VISIBLE);

		getAvatar().setImageResource(R.drawable.no_image);
		getAvatar().setTag(comment.getAvatarUrl());

		getUser().setText(comment.getUser());
		getDate().setText(comment.getPosted() == null ? "" : Util.SHORT_FORMAT.format(comment.getPosted()));
		getContent().setText(comment.getContent());
	}

	/**
	 * Shows only the given message, hiding the comment and loading parts.
	 */
	public void showMessage(String message) {
		getMain().setVisibility(View.GONE);
		getLoading().setVisibility(View.GONE);
		getMessage().setText(message);
		getMessage().setVisibility(View.VISIBLE);
	}

	private ImageView getAvatar() {
		if (_avatar == null) {
			_avatar = (ImageView)_base.findViewById(R.id.image);
		}
		return _avatar;
	}

	private TextView getUser() {
		if (_user == null) {
			_user = (TextView)_base.findViewById(R.id.title);
		}
		return _user;
	}

	private TextView getDate() {
		if (_date == null) {
			_date = (TextView)_base.findViewById(R.id.subtitle);
		}
		return _date;
	}

	private TextView getContent() {
		if (_content == null) {
			_content = (TextView)_base.findViewById(R.id.content);
		}
		return _content;
	}

	private TextView getMessage() {
		if (_message == null) {
			_message = (TextView)_base.findViewById(R.id.message);
		}
		return _message;
	}
}
