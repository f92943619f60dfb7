/*
 * Lists shops as rows of address and city. A shop with a location id gets a visible clock icon,
 * and tapping its row fetches its opening hours. The tap shows a cancelable progress dialog and
 * runs GetOpeningHoursAsyncTask on the shared thread pool. When the task finishes, the dialog is
 * dismissed and the hours and phone number appear in an alert. Rows use the layout resource passed
 * to the constructor, which must contain the text and icon ids.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Shop;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetOpeningHoursAsyncTask;

public class NearbyShopsAdapter extends ArrayAdapter<Shop>
{

	@LayoutRes
	private final int resourceId;


	public NearbyShopsAdapter(Context context, int resource, Shop[] objects)
	{
		super(context, resource, objects);
		// Kept for getView, which inflates this layout itself instead of using ArrayAdapter's
		// default view.
		resourceId = resource;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Shop tmp = getItem(position);
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resourceId, parent, false);
			holder = new ViewHolder();
			holder.address = (TextView) convertView.findViewById(R.id.text);
			holder.clock = (ImageView) convertView.findViewById(R.id.icon);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.address.setText(tmp.getAddress() + ", " + tmp.getCity());

		if (!TextUtils.isEmpty(tmp.getLocationId()))
		{
			holder.clock.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The progress dialog is indeterminate and the user can cancel it; onFinish
					// dismisses it whatever the result.
					final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "Poczekaj", true, true);
					GetOpeningHoursAsyncTask task = new GetOpeningHoursAsyncTask(getContext(), tmp.getLocationId());
					task.setListener(new GetOpeningHoursAsyncTask.OnFinishTaskListener()
					{
						@Override
						public void onFinish(String phoneNumber, String[] hours)
						{
							dialog.dismiss();
							// The alert appears only when both the phone number and the hours
							// arrived; otherwise the tap ends with just the dismissed dialog.
							if (!(phoneNumber == null || hours == null))
							{
								StringBuilder builder = new StringBuilder();
								for (String hour : hours)
								{
									// Each hour string gets its own line, followed by two newlines
									// and then the phone number.
									builder.append(hour).append('\n');
								}
								builder.append('\n').append('\n').append("Telefon: ").append(phoneNumber);
								new AlertDialog.Builder(getContext()).setTitle("Godziny otwarcia").setMessage(builder.toString())
										.setPositiveButton("Zamknij", null).show();
							}
						}
					});
					// The thread pool executor lets this task run alongside other AsyncTasks
					// instead of queuing behind them on the default serial executor.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
		else
		{
			holder.clock.setVisibility(View.GONE);
			// Clearing the listener keeps a reused row from opening the previous shop's hours.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}


	private class ViewHolder
	{

		TextView address;
		ImageView clock;
	}
}
