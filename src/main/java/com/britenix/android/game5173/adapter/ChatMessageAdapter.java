/*
 * Feeds a chat list from the stored list of ChatMessage objects, picking one of four row layouts
 * from the message's direction ("send" or "receive") and type ("text" or "picture"). getView first
 * gets or builds a ChatViewHolder for that layout. It then decides whether to show the time label
 * by comparing this message's time with the previous one. Last it fills the row: text goes through
 * SmileUtils to become a Spannable, and pictures load asynchronously through Universal Image
 * Loader using the configuration and options built in the constructor. The list is kept as passed,
 * so callers change it and then call refresh to redraw.
 */
package com.britenix.android.game5173.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.easemob.util.DateUtils;
import com.velratro.android.Chatutil.SmileUtils;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.ChatShowBigImage;
import com.britenix.android.game5173.model.ChatMessage;
import com.britenix.android.game5173.utils.ImageUtils;

import java.util.Date;
import java.util.List;

/**
 * 类名称：ChatMessageAdapter
 * 类描述：消息界面的适配
 */
public final class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> messages;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Built once here and passed to ImageLoader.init before every picture load in getView.
	 */
	ImageLoaderConfiguration loaderConfig;
	/**
	 * Shows default_image while a picture loads and when loading fails, resets before each load,
	 * and caches results in memory and on disk.
	 */
	DisplayImageOptions displayOptions;
	
	// 内部类，用来优化listview的适配器
	public static final class ChatViewHolder {
		/**
		 * content is set only in text rows and picture only in picture rows; timestamp is looked
		 * up in all four layouts and set for every row.
		 */
		TextView content;
		TextView timestamp;
		ImageView picture;
	}

	public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		loaderConfig = new ImageLoaderConfiguration.Builder(context).writeDebugLogs().build();
		displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public final int getCount() {
		return messages.size();
	}

	@Override
	public final Object getItem(final int position) {
		return messages.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		
		ChatViewHolder viewHolder = null;
		// Each of the four branches reuses convertView only when its root id equals the id checked
		// there, because a recycled row may come from another layout; otherwise it inflates that
		// branch's layout and stores a new holder as the view's tag.
		if (messages.get(position).getSendorreceive().equals("send")) {

			if (messages.get(position).getType().equals("text")) {
				if (convertView != null && convertView.getId() == R.id.rl_receive_message) {
					viewHolder = (ChatViewHolder) convertView.getTag();
				} else {
					viewHolder = new ChatViewHolder();
					convertView = inflater.inflate(R.layout.item_row_sent_message, null);
					viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					convertView.setTag(viewHolder);
				}
			} else if (messages.get(position).getType().equals("picture")) {
				if (convertView != null && convertView.getId() == R.id.layout_sent_picture) {
					viewHolder = (ChatViewHolder) convertView.getTag();
				} else {
					viewHolder = new ChatViewHolder();
					convertView = inflater.inflate(R.layout.item_row_sent_picture, null);
					viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
					viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					convertView.setTag(viewHolder);
				}
			}

		} else if (messages.get(position).getSendorreceive().equals("receive")) {

			if (messages.get(position).getType().equals("text")) {
				if (convertView != null && convertView.getId() == R.id.layout_received_message) {
					viewHolder = (ChatViewHolder) convertView.getTag();
				} else {
					viewHolder = new ChatViewHolder();
					convertView = inflater.inflate(R.layout.item_row_received_message, null);
					viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					convertView.setTag(viewHolder);
				}
			} else if (messages.get(position).getType().equals("picture")) {
				if (convertView != null && convertView.getId() == R.id.layout_received_picture) {
					viewHolder = (ChatViewHolder) convertView.getTag();
				} else {
					viewHolder = new ChatViewHolder();
					convertView = inflater.inflate(R.layout.item_row_received_picture, null);
					viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
					viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
					convertView.setTag(viewHolder);
				}
			}

		}
		// The first message always shows its time label, because there is no earlier message to
		// compare it with.
		if (position == 0) {
			viewHolder.timestamp.setVisibility(View.VISIBLE);
			viewHolder.timestamp.setText(DateUtils.getTimestampString(new Date(
					messages.get(position).getTime())));
		} else {
			// Whole minutes between this message and the previous one, truncated: 300000 ms apart
			// gives 5 and shows the label, while 239000 ms gives 3, which is not above 3, so the
			// label is hidden.
			int timegap = (int) ((messages.get(position).getTime() - messages.get(position - 1).getTime()) / 60000);
			if (timegap > 3) {
				viewHolder.timestamp.setVisibility(View.VISIBLE);
				viewHolder.timestamp.setText(DateUtils.getTimestampString(new Date(messages.get(
						position).getTime())));
			} else {
				viewHolder.timestamp.setVisibility(View.GONE);
			}
		}
		String s = "收到？：" + messages.get(position).getSendorreceive() + "图片文字？"
				+ messages.get(position).getType() + "内容显示：" + messages.get(position).getContent();
		if (messages.get(position).getSendorreceive().equals("send")) {
			if (messages.get(position).getType().equals("text")) {
				final Spannable span = SmileUtils.getSmiledText(context, messages.get(
						position).getContent());
				viewHolder.content.setText(span, TextView.BufferType.SPANNABLE);
			} else if (messages.get(position).getType().equals("picture")) {
				final String content = messages.get(position).getContent();
				final ImageLoader loader = ImageLoader.getInstance();
				loader.init(loaderConfig);
				final ChatViewHolder holder = viewHolder;
				// The path is stored on the ImageView so the callback can tell whether the row was
				// recycled for another message before the load finished.
				holder.picture.setTag(content);
				loader.loadImage("file:///" + content, displayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// A mismatch means this ImageView now shows a different message, so the
						// late bitmap is dropped instead of landing in the wrong row.
						if (!content.equals(holder.picture.getTag())) {
							return;
						}
						// The view is sized from the original bitmap's dimensions, then the sent
						// image is compressed and given rounded corners with radius argument 30.
						ImageUtils.imageViewAdapt(holder.picture, bitmap.getWidth(),
								bitmap.getHeight());
						bitmap = ImageUtils.compressImage(bitmap);
						bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 30);
						holder.picture.setImageBitmap(bitmap);

					}
				});

				// Tapping opens ChatShowBigImage with the same file URI under the "chat_sendurl"
				// extra.
				viewHolder.picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ChatShowBigImage.class);
						intent.putExtra("chat_sendurl", "file:///" + content);
						context.startActivity(intent);
					}
				});

			}
		} else if (messages.get(position).getSendorreceive().equals("receive")) {
			if (messages.get(position).getType().equals("text")) {

				final Spannable span = SmileUtils.getSmiledText(context, messages.get(
						position).getContent());
				viewHolder.content.setText(span, TextView.BufferType.SPANNABLE);

			} else if (messages.get(position).getType().equals("picture")) {

				// For received pictures the content itself is passed to the loader as the URI,
				// with no prefix.
				final String content = messages.get(position).getContent();
				String s2 = "图片111111" + content;
				final ImageLoader loader = ImageLoader.getInstance();
				loader.init(loaderConfig);
				final ChatViewHolder holder = viewHolder;
				holder.picture.setTag(content);
				loader.loadImage(content, displayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (!content.equals(holder.picture.getTag())) {
							return;
						}
						ImageUtils.imageViewAdapt(holder.picture, bitmap.getWidth(),
								bitmap.getHeight());
						// Received images are only rounded after sizing the view, not compressed.
						bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 30);
						holder.picture.setImageBitmap(bitmap);
					}
				});
				viewHolder.picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ChatShowBigImage.class);
						// Received pictures reach the viewer under the "chat_receiveurl" extra.
						intent.putExtra("chat_receiveurl", content);
						context.startActivity(intent);
					}
				});

			}
		}
		return convertView;
	}
	
	/**
	 * Redraws the list after the caller has changed the message list.
	 */
	public final void refresh() {
		notifyDataSetChanged();
	}
}
