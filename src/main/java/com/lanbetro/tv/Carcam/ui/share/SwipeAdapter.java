/*
 * Binds a list of NewNotesNodatabase trip records to rows made of a left content part and a right
 * action part. The left part fills the row and shows date, two time fields, distance and start and
 * end positions. The right part gets a caller-supplied width and reports clicks, with the row
 * position, to an IOnItemRightClickListener. Label strings for positions are read from resources
 * once in the constructor and reused for every row.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.util.List;

public class SwipeAdapter extends BaseAdapter
{
    private final String TAG = "LvGspAdapter";
    private List<NewNotesNodatabase> dbGpsList;
    private Context mContext = null;
    /**
     * Width in pixels given to every row's right part; it is set in the constructor and never
     * changes.
     */
    private int mRightWidth = 0;
    /**
     * May be null, in which case clicks on the right part do nothing.
     */
    private IOnItemRightClickListener mListener = null;

    private String notedInternetCalculate;
    private String starting;
    private String ending;

    public SwipeAdapter(Context context, int rightWidth, IOnItemRightClickListener listener, List<NewNotesNodatabase> dbGpsList)
    {
        super();
        mContext = context;
        mRightWidth = rightWidth;
        mListener = listener;
        this.dbGpsList = dbGpsList;

        notedInternetCalculate = mContext.getResources().getString(R.string.notedInternetCalculate);
        starting = mContext.getResources().getString(R.string.starting);
        ending = mContext.getResources().getString(R.string.ending);
    }

    /**
     * Swaps the list reference without notifying, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setDbGpsList(List<NewNotesNodatabase> dbGpsList)
    {
        this.dbGpsList = dbGpsList;
    }

    @Override
    public int getCount()
    {
        return dbGpsList == null ? 0 : dbGpsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Log.e("LvGspAdapter", "getView");

        // Final copy captured by the click listener below, so it reports the position this row was
        // bound to.
        final int thisPosition = position;

        ViewHolder holder;
        if (convertView == null)
        {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_notes_swipe, parent, false);
            holder = new ViewHolder();

            holder.item_left = convertView.findViewById(R.id.item_left);
            holder.item_right = convertView.findViewById(R.id.item_right);

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time_line = (TextView) convertView.findViewById(R.id.tv_time_line);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.kiloMeter = (TextView) convertView.findViewById(R.id.kiloMeter);

            holder.startTV = (TextView) convertView.findViewById(R.id.startTV);
            holder.completeTV = (TextView) convertView.findViewById(R.id.completeTV);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Layout params are reapplied on every bind, recycled or new: the left part gets the full
        // row width and the right part exactly mRightWidth.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);


        // The listener is replaced on each bind, so a recycled row reports its current position
        // rather than the one it was created for.
        holder.item_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onRightClick(v, thisPosition);
                }
            }
        });


        NewNotesNodatabase bean = dbGpsList.get(position);

        holder.tv_date.setText(bean.getDate());
        holder.tv_duration.setText(bean.getSpend());
        holder.tv_time_line.setText(bean.getDuration());


        // A null position shows the notedInternetCalculate text instead; otherwise the label, " :
        // " and the position are joined, so with starting "S" and position "P" the text is "S :
        // P".
        holder.startTV.setText(bean.getStartPosition() == null ? notedInternetCalculate : starting + " : " + bean.getStartPosition());
        holder.completeTV.setText(bean.getCompletePosition() == null ? notedInternetCalculate : ending + " : " + bean.getCompletePosition());
        // A missing distance is shown as the single letter X.
        holder.kiloMeter.setText(bean.getDistance() == null ? "X" : bean.getDistance());


        return convertView;
    }


    private class ViewHolder
    {

        public View item_left;
        public View item_right;
        private TextView tv_date, tv_time_line, tv_duration, kiloMeter, startTV, completeTV;

    }


    public interface IOnItemRightClickListener
    {
        void onRightClick(View v, int position);
    }
}
