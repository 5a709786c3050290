package com.eldalia.android.greenmonster.view.wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.Util;
import com.eldalia.android.greenmonster.model.Comment;

/**
 * Holds the views of a comment row (layout row_comment): the comment part (avatar, user as the
 * title, date as the subtitle, text), the loading part with its text, and a message line. One of
 * the three shows at a time. Its IMAGE_IDS name the avatar.
 */
public class CommentCellViewWrapper extends ThreePartCellWrapper {
	private ImageView _avatar = null;
	private TextView _content = null;
	private TextView _message = null;

	public CommentCellViewWrapper(View base) {
		super(base);
	}

	/**
	 * Shows the comment: user, posted date and text. The avatar's tag is set to its URL for the
	 * thumbnail adapter, with the placeholder image shown until it loads.
	 */
	public void populateFrom(Comment comment) {
		// Exactly one of the three parts is visible after each populate or showMessage.
		getLoading().setVisibility(View.GONE);
		getMessage().setVisibility(View.GONE);
		getMain().setVisibility(View.VISIBLE);

		// The placeholder is set before the new tag, so a recycled row never shows the previous
		// comment's avatar while this one loads.
		getAvatar().setImageResource(R.drawable.no_image);
		getAvatar().setTag(comment.getAvatarUrl());

		getTitle().setText(comment.getUser());
		// A null posted date clears the subtitle rather than keeping the one from a recycled row.
		getSubtitle().setText(comment.getPosted() == null ? "" : Util.SHORT_FORMAT.format(comment.getPosted()));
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
			// Each view is looked up once in _base and then reused for the life of the row.
			_avatar = (ImageView)_base.findViewById(R.id.image);
		}
		return _avatar;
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
