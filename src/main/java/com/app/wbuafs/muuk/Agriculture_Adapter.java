/*
 * Feeds a RecyclerView one row per entry of three parallel string lists, where a question, an
 * answer and an image location share the same index. The constructor loads a bundled font once,
 * and each bind puts it on both text views and has Glide load that row's image into the image
 * view. The row count comes from the question list alone, so the answer and image lists need at
 * least as many entries, or binding throws at the first missing index.
 */
package com.app.wbuafs.muuk;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class Agriculture_Adapter extends RecyclerView.Adapter<Agriculture_Adapter.DataHolder> {
    private Context mContext;
    private ArrayList<String> ques = new ArrayList<>();
    private ArrayList<String> ans = new ArrayList<>();
    private ArrayList<String> image = new ArrayList<>();
    Typeface font;

    public Agriculture_Adapter(ArrayList<String> ques, ArrayList<String> ans, ArrayList<String> image, Context mContext) {
        this.ques = ques;
        this.ans = ans;
        this.image = image;
        this.mContext = mContext;
        // Created once and shared by every row, so binding never reopens the asset; the path must
        // exist in the app's assets folder.
        font = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/SolaimanLipi.ttf");
    }

    /**
     * Holds the three views found by id in the row layout, so each bind reuses them instead of
     * searching the view tree again.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        public TextView txtQues;
        public TextView txtAns;
        public DataHolder(View view) {
            super(view);
            txtQues = (TextView) view.findViewById(R.id.myQuestion);
            txtAns = (TextView) view.findViewById(R.id.myAnswer);
            imgView = (ImageView) view.findViewById(R.id.myImage);
        }
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_agriculture_info, parent, false);
        return new DataHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        holder.txtQues.setText(ques.get(position));
        holder.txtQues.setTypeface(font);
        holder.txtAns.setText(ans.get(position));
        holder.txtAns.setTypeface(font);

        // fitCenter scales the image to fit inside the view while keeping its aspect ratio. The
        // thumbnail request shows the loading drawable until the full image arrives.
        RequestOptions requestOptions = new RequestOptions().fitCenter();
        Glide.with(mContext).load(image.get(position))
                .thumbnail(Glide.with(mContext).load(R.drawable.loading))
                .apply(requestOptions).into(holder.imgView);
    }

    @Override
    public int getItemCount() {
        // With 5 questions but only 4 answers, this reports 5 rows, and binding position 4 throws
        // IndexOutOfBoundsException.
        return ques.size();
    }
}
