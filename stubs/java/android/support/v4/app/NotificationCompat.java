/*
 * Stand-in for android.support.v4.app.NotificationCompat of a newer support-v4 than r7 (the newest served, which
 * lacks setStyle and BigPictureStyle). Only the members the client calls, built on the platform Notification.Builder.
 * Project classes come before the r7 jar on the class path, so this one is used.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style.platformStyle());
			return this;
		}

		public Notification getNotification() {
			return builder.build();
		}
	}

	public abstract static class Style {
		abstract Notification.Style platformStyle();
	}

	public static class BigPictureStyle extends Style {
		private Bitmap picture;

		public BigPictureStyle bigPicture(Bitmap picture) {
			this.picture = picture;
			return this;
		}

		@Override
		Notification.Style platformStyle() {
			return new Notification.BigPictureStyle().bigPicture(picture);
		}
	}
}
