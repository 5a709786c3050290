/*
 * Shows an episode's comments as a paged list that loads more as the user scrolls. When the
 * episode changes, setEpisode closes the old thumbnail adapter and calls update, which resets the
 * paging state and installs a new ThumbnailAdapter around a CommentsAdapter. CommentsAdapter, an
 * EndlessAdapter, fetches each page in cacheInBackground through the API. A listener buffers the
 * comments and receives the next-page cursor and the empty notice. appendCachedData then moves the
 * buffer into the wrapped ArrayAdapter, whose backing list is _comments. The volatile cursor, the
 * empty flag and the locked error flag decide whether a message row ends the list.
 */
package com.eldalia.android.greenmonster.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.R;
import com.eldalia.android.greenmonster.ShowApplication;
import com.eldalia.android.greenmonster.model.Comment;
import com.eldalia.android.greenmonster.model.Episode;
import com.eldalia.android.greenmonster.util.ICursoredProgressListener;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.view.wrappers.CommentCellViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class EpisodeComments extends LinearLayout {
    private static final String LOG_TAG = EpisodeComments.class.getSimpleName();
    
    /**
     * Number of comments requested in each call that cacheInBackground makes.
     */
    public static final int PAGE_SIZE = 15;
    
    private Episode _episode;
    private ListView _list;
    private List<Comment> _comments = new ArrayList<Comment>();
    private ThumbnailAdapter _thumbnailAdapter = null;
    /**
     * These are volatile because the fetch listener writes them and the UI-side row builders and
     * getCount read them. A null _cursor means start from the first page, or, after a fetch, that
     * no further page exists.
     */
    private volatile boolean _haveComments = true;
    private volatile String _cursor = null;
    
    public EpisodeComments(Context context) {
		super(context);
		init(context);
	}
	    
	public EpisodeComments(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context);
	}
	    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.episode_comments, this, true);
        
        // pull references to important layout items
        _list = (ListView)findViewById(android.R.id.list);
        
        // configure the way our list will render
        _list.setDivider(context.getResources().getDrawable(R.drawable.blank));
        // Divider height is given in pixels, so rows sit 4 pixels apart whatever the screen
        // density.
        _list.setDividerHeight(4);
    }
    
    public void setEpisode(Episode episode) {
        // Only a different episode object resets the list; passing the same one again keeps the
        // loaded pages and the current adapter.
        if (_episode != episode) {
            _episode = episode;
            
            // invalidate any old adapters
            if (_thumbnailAdapter != null) {
                _thumbnailAdapter.close();
                _thumbnailAdapter = null;
            }
            
            update();
            setFocusable((_comments != null && _comments.size() > 0 ? true : false));
        }
    }
    
    private void update() {
        if (_episode != null) {
        	// reset the comments and the paging state
        	_comments = new ArrayList<Comment>();
        	_cursor = null;
        	_haveComments = true;
        	
            // reset the adapter
            if (_thumbnailAdapter == null) {
                // setEpisode drops the old adapter, so each episode gets a new one whose
                // CommentsAdapter wraps the fresh comments list.
                _thumbnailAdapter = new ThumbnailAdapter((Activity)getContext(),
                        new CommentsAdapter(),
                        ShowApplication.getInstance().getCache(),
                        CommentCellViewWrapper.IMAGE_IDS);
            }

            _list.setAdapter(_thumbnailAdapter);
        }
    }
    
    public boolean canFocus() {
    	// True only once at least one comment has been appended, which happens in appendCachedData
    	// after a page arrives.
    	return (_comments != null && _comments.size() > 0 ? true : false);
    }
    
    private final class CommentsAdapter extends EndlessAdapter {
        /**
         * Comments delivered by the listener during a fetch wait here until appendCachedData moves
         * them into the list. _loadingLock guards this buffer because the fetch and the append may
         * run on different threads.
         */
        private List<Comment> _loadingComments = new ArrayList<Comment>();
        private Object _loadingLock = new Object();
        private boolean _isError = false;
        private Object _errorLock = new Object();;
        
        public CommentsAdapter() {
            super(new ArrayAdapter<Comment>(getContext(), R.layout.row_comment, R.id.title, _comments));
        }
        
        @Override
        public boolean areAllItemsEnabled() {
        	return false;
        }

        /**
         * Every row reports itself disabled, so neither comment rows nor the loading row respond
         * to taps or show selection.
         */
        @Override
        public boolean isEnabled(int position) {
        	return false;
        }
        
        @Override
        public int getCount() {
        	int count = 1;
        	boolean isError = false;
        	
        	synchronized (_errorLock) {
        		isError = _isError; 
        	}
        	
        	// After an error or an empty result, the loaded comments are followed by one message row.
        	if (isError == true || _haveComments == false) {
        		// Example: with 15 comments loaded and an error, this returns 16 and row 15 shows
        		// the error text. Otherwise EndlessAdapter's own count adds the pending row while
        		// more pages may follow.
        		count = getWrappedAdapter().getCount() + 1;
        	} else {
        		count = super.getCount();
        	}
        	
    		Log.v(LOG_TAG, "getCount() --> " + count);
        	
        	return count;
        }
        
        /**
         * The pending row uses the same layout and wrapper as comment rows, with the main part
         * hidden and the loading text shown, so rebindPendingView can later fill it like any other
         * row.
         */
        @Override
		protected View getPendingView(ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.row_comment, null);
            
            CommentCellViewWrapper wrapper = new CommentCellViewWrapper(row);
            row.setTag(wrapper);
            wrapper.getMain().setVisibility(View.GONE);
            wrapper.getLoading().setVisibility(View.VISIBLE);
            wrapper.getLoadingText().setText(String.format(getContext().getString(R.string.loading_with_params), getContext().getString(R.string.comments)));
            
            return row;
		}
        
        @Override
        protected void rebindPendingView(int position, View row) {
        	Log.d(LOG_TAG, "rebindPendingView(position=" + position + ") --> row=" + row + ", cursor=" + _cursor + ", haveComments=" + _haveComments);
			if (row == null || row.getTag() == null || row.getTag() instanceof CommentCellViewWrapper == false) {
				Log.e(LOG_TAG, "rebindPendingView() for " + row + " --> tag is not right");
			} else {
	        	CommentCellViewWrapper wrapper = (CommentCellViewWrapper)row.getTag();
	        	
				// Positions below the loaded count are real comments, and processView lets the
				// ThumbnailAdapter load their images. The position just past them is the message
				// row.
				if (position < _comments.size()) {
					Comment comment = (Comment)getItem(position);
					wrapper.populateFrom(comment);
					_thumbnailAdapter.processView(row);
				} else {
					boolean isError = false;

					synchronized (_errorLock) {
						isError = _isError;
					}

					if (isError == true) {
						Log.d(LOG_TAG, " \t\tisError");
						wrapper.showMessage(getContext().getString(R.string.comments_error));
					} else if (_haveComments == false) {
						Log.d(LOG_TAG, " \t\t!_haveComments");
						wrapper.showMessage(getContext().getString(R.string.no_comments_available));
					} else {
						Log.e(LOG_TAG, "createView --> asked for comment at invalid position " + position);
					}
				}
			}
        }
        
        @Override
        protected boolean cacheInBackground() {
            // fetch new comments
        	ICursoredProgressListener<Comment> listener = new ICursoredProgressListener<Comment>() {
				@Override
				public void publishProgress(Comment progress) {
                	synchronized (_loadingLock) {
                		Log.i(LOG_TAG, "publishProgress(progress=" + progress + ")");
                		_loadingComments.add(progress);
                	}
				}

				@Override
				public void setCursor(String cursor) {
            		Log.d(LOG_TAG, "listener.setCursor(" + cursor + ")");
					// _cursor persists between fetches, so the next cacheInBackground call
					// continues from where this page ended.
					_cursor = cursor;
				}

				@Override
				public void notifyEmpty() {
            		Log.d(LOG_TAG, "listener.notifyEmpty()");
            		// Only update resets this flag, so for the rest of this episode the list ends
            		// with the no_comments_available row.
            		_haveComments = false;
				}
        	};

        	IOperationResult result = null;
    		// A NullPointerException here leaves result null, which the code below treats as a
    		// failed fetch.
    		try {
				result = API.get().getComments(listener, _episode.getThreadIdent(), _cursor, PAGE_SIZE);
			} catch (NullPointerException e) {
				Log.i("TAG", "race condition");
			}
			
			Log.i(LOG_TAG, "cacheInBackground --> getComments(_cursor=" + _cursor +
					", pageSize=" + PAGE_SIZE +
					" --> result=" + result);

			boolean success = (result != null && result.isGood() ? true : false);
			
			// Any failure is remembered for good, and from then on the error row ends the list.
			if (success == false) {
                synchronized (_errorLock) {
                	_isError = true;
				}
			}
            // Returning true tells EndlessAdapter another page can be fetched. A null cursor after
            // a good fetch ends paging, and a failed fetch always ends it.
            return (success == true && _cursor != null);
        }
        
        @Override
		protected View createView(int position, View convertView, ViewGroup parent) {
        	View row = convertView;
        	
        	if (row == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_comment, null);
                row.setTag(new CommentCellViewWrapper(row));
        	}
        	
        	Log.d(LOG_TAG, "rebindPendingView(position=" + position + ") --> cursor=" + _cursor + ", haveComments=" + _haveComments);
        	CommentCellViewWrapper wrapper = (CommentCellViewWrapper)row.getTag();
        	
	    	// This uses the same split as rebindPendingView: loaded positions show a comment, and
	    	// the row past them shows the error or the empty message.
	    	if (position < _comments.size()) {
				Comment comment = (Comment)getItem(position);
				wrapper.populateFrom(comment);
			} else {
				boolean isError = false;

				synchronized (_errorLock) {
					isError = _isError;
				}

				if (isError == true) {
					Log.d(LOG_TAG, " \t\tisError");
					wrapper.showMessage(getContext().getString(R.string.comments_error));
				} else if (_haveComments == false) {
					Log.d(LOG_TAG, " \t\t!_haveComments");
					wrapper.showMessage(getContext().getString(R.string.no_comments_available));
				} else {
					Log.e(LOG_TAG, "createView --> asked for comment at invalid position " + position);
				}
			}
	    	
	    	return row;
		}
        
        @Override
        protected void appendCachedData() {
            // Holding _loadingLock stops publishProgress from adding while the buffer is copied
            // and cleared, so no comment is lost or added twice.
            synchronized (_loadingLock) {
            	Log.d(LOG_TAG, "appendCachedData");
                @SuppressWarnings("unchecked")
                ArrayAdapter<Comment> commentsAdapter = (ArrayAdapter<Comment>)getWrappedAdapter();

                for (Comment comment : _loadingComments) {
                	// ArrayAdapter.add appends to the list given to its constructor, _comments,
                	// which is why _comments.size() tracks the number of loaded comments.
                	commentsAdapter.add(comment);
                }
                _loadingComments.clear();
            }
        }
    }
    
}
