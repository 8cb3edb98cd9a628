/*
 * Shows a list of banner images in a RecyclerView, each row inflated from item_banner and filled
 * by Glide from the banner's image URL. Binding goes through bindBanner, which also attaches a
 * click that hands the banner's link to the system as an ACTION_VIEW intent. The adapter keeps the
 * caller's list object itself rather than a copy, so the caller's later changes show once it
 * notifies the adapter.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.BannerModel;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private final List<BannerModel> banners;
    private final Context         context;

    public BannerAdapter(Context context, List banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        bindBanner(holder, position);
    }

    /**
     * A null list reports zero rows, so no bind is ever requested against it.
     */
    @Override
    public int getItemCount() { return banners == null ? 0 : banners.size(); }

    public void bindBanner(BannerViewHolder holder, int position) {
        BannerModel banner = banners.get(position);

        com.bumptech.glide.Glide.with(context)
            .load(banner.getImageUrl())
            .into(holder.imageView);

        // The lambda captures this position's banner, and each bind replaces the listener, so a
        // recycled holder never opens a previous row's link.
        holder.itemView.setOnClickListener(v -> openLink(banner, v));
    }

    // Opens the banner's link, if it has one.
    private void openLink(BannerModel b, View view) {
        String url = b.getLinkUrl();
        // Null, empty or whitespace-only links make the tap do nothing.
        if (url == null || url.trim().isEmpty()) return;
        try {
            // Any failure to start the activity, such as no installed app handling the URI, is
            // swallowed so a tap cannot crash the list.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable ignored) {}
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        BannerViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.bannerImage);
        }
    }
}
