/*
 * Shows one row per stored query in a RecyclerView, reading each row's fields from ten parallel
 * string lists at the same index. onCreateViewHolder inflates content_query_info and DataHolder
 * caches its views. onBindViewHolder fills the icon and the dated title, and wires the row's
 * button to open Message_Answer with every field of that row as intent extras. The row count comes
 * from the date list alone, so each other list must hold at least as many entries, or binding a
 * row throws IndexOutOfBoundsException. The context must be an Activity, because the click handler
 * casts it and finishes it.
 */
package com.app.wbuafs.muuk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class Query_Special_Adapter extends RecyclerView.Adapter<Query_Special_Adapter.DataHolder> {
    private Context mContext;
    private ArrayList<String> id = new ArrayList<>();
    private ArrayList<String> phone = new ArrayList<>();
    private ArrayList<String> message = new ArrayList<>();
    private ArrayList<String> image = new ArrayList<>();
    private ArrayList<String> sound = new ArrayList<>();
    private ArrayList<String> date = new ArrayList<>();
    private ArrayList<String> messageAns = new ArrayList<>();
    private ArrayList<String> imageAns = new ArrayList<>();
    private ArrayList<String> soundAns = new ArrayList<>();
    private ArrayList<String> icons = new ArrayList<>();
    Typeface font;
    private Vibrator vibe;
    /**
     * The caller's list objects are kept rather than copied, so later changes to them show up on
     * the next bind. The font and the vibrator are looked up once here and shared by every row.
     */
    public Query_Special_Adapter(ArrayList<String> id,ArrayList<String> phone,ArrayList<String> message,
                                 ArrayList<String> image, ArrayList<String> sound,ArrayList<String> date,
                                 ArrayList<String> messageAns, ArrayList<String> imageAns,ArrayList<String> soundAns,
                                 ArrayList<String> icons, Context mContext){
        this.id=id;
        this.phone=phone;
        this.message=message;
        this.image=image;
        this.sound=sound;
        this.date=date;
        this.messageAns=messageAns;
        this.imageAns=imageAns;
        this.soundAns=soundAns;
        this.icons=icons;
        this.mContext = mContext;
        font = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/SolaimanLipi.ttf");
        this.vibe = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public class DataHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        ImageView imgIcon;
        public TextView txtTitle;
        public Button imgDetails;
        public LinearLayout pLayout;
        public DataHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.myIcon);
            imgIcon = (ImageView) view.findViewById(R.id.myImage);
            imgDetails = (Button) view.findViewById(R.id.myShare);
            txtTitle = (TextView) view.findViewById(R.id.myText);
            pLayout=(LinearLayout)view.findViewById(R.id.parentLayout);
        }

    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_query_info, parent, false);
        return new DataHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        // All ten values are read at the same position: for position 2, id.get(2), phone.get(2)
        // and the rest describe one query, so the lists must stay aligned entry by entry. They are
        // final so that the click listener below can capture them.
        final String myid=id.get(position);
        final String myph=phone.get(position);
        final String mymess=message.get(position);
        final String myimg=image.get(position);
        final String mysnd=sound.get(position);
        final String mydd=date.get(position);
        final String mymessans=messageAns.get(position);
        final String myimgans=imageAns.get(position);
        final String mysndans=soundAns.get(position);
        final String iconUrl=icons.get(position);

        RequestOptions requestOptions = new RequestOptions().fitCenter();
        // The loading drawable is shown as a thumbnail until the icon URL loads, and fitCenter
        // scales the result to fit inside the view without cropping.
        Glide.with(mContext).load(iconUrl)
                .thumbnail(Glide.with(mContext).load(R.drawable.loading))
                .apply(requestOptions).into(holder.icon);

        holder.txtTitle.setText("বার্তা - "+mydd);
        holder.txtTitle.setTypeface(font);

        holder.imgDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message_Answer receives the question and answer fields together with the id,
                // phone and date. The current Activity is finished right after starting it, so
                // back does not return to this list, and the vibration runs after both calls.
                Intent intentQuey = new Intent(mContext, Message_Answer.class);
                intentQuey.putExtra("id", myid.toString());
                intentQuey.putExtra("phone", myph.toString());
                intentQuey.putExtra("msg",mymess.toString());
                intentQuey.putExtra("img_url",myimg.toString());
                intentQuey.putExtra("snd_url",mysnd.toString());
                intentQuey.putExtra("date",mydd.toString());
                intentQuey.putExtra("msg_ans", mymessans.toString());
                intentQuey.putExtra("img_url_ans",myimgans.toString());
                intentQuey.putExtra("snd_url_ans",mysndans.toString());
                mContext.startActivity(intentQuey);
                ((Activity) mContext).finish();
                vibe.vibrate(100);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only the date list's size sets the count, so an empty date list shows no rows even if
        // the other lists hold data.
        return date.size();
    }




}
