/*
 * Drives a RecyclerView of customer rows with text search, status tabs, EMI due and overdue
 * checks, and multi-select. It keeps two lists: allItems, a copy taken at construction that every
 * count, search and tab reads, and items, the caller's own list, which search and tab filtering
 * clear and refill and which every bind and click indexes. bindUser fills a row and attaches click
 * and long-click handlers; a long click turns on selection mode, after which clicks toggle ids in
 * selectedIds and report the new count. Flags, amounts and dates arrive as text and are parsed
 * leniently, with bad values read as zero or null.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.load.engine.GlideException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    private final Context         context;
    /**
     * Rows currently shown; this is the list object passed to the constructor, so filtering
     * mutates the caller's list in place.
     */
    List<AllUserModel>         items;
    /**
     * Full dataset behind all counts, searches and tabs; nothing in this class adds to or removes
     * from it after construction.
     */
    List<AllUserModel>         allItems;
    OnUserClickListener userClickListener;

    /**
     * While true, clicks toggle a row's selection instead of reaching userClickListener.
     */
    public boolean               selectionMode = false;
    /**
     * Ids of selected rows in first-selected order; the set drops duplicates, and
     * getSelectedIdsCsv joins them in this order.
     */
    public final java.util.LinkedHashSet<String> selectedIds = new java.util.LinkedHashSet<>();
    // Reference day for the due / overdue calculations; defaults to today.
    private java.util.Date referenceDate = new java.util.Date();

    /**
     * Receives the tapped row when selection mode is off.
     */
    public interface OnUserClickListener { void onUserClick(AllUserModel user); }

    // Notified when the selection changes by a click or by toggling selection mode.
    public interface OnSelectionChangedListener { void onSelectionChanged(int count); }
    private OnSelectionChangedListener selectionListener;

    public void setSelectionListener(OnSelectionChangedListener l) { this.selectionListener = l; }

    // Notified when a long click starts selection mode.
    public interface OnSelectedCountListener { void onCountChanged(int count); }
    private OnSelectedCountListener selectedCountListener;

    /**
     * items must be non-null, since it is copied into allItems right away.
     */
    public UserListAdapter(Context context, List items, OnUserClickListener listener) {
        this.context          = context;
        this.items            = items;
        // allItems is a separate list, so clearing items during filtering never loses rows from
        // the full set.
        this.allItems         = new java.util.ArrayList<>(items);
        this.userClickListener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_all_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
        // The cast holds because onCreateViewHolder only ever creates UserViewHolder.
        bindUser((UserViewHolder) h, i);
    }

    @Override
    public int getItemCount() { return items != null ? items.size() : 0; }

    // Classification over the full loaded dataset (allItems):
    //   due     = an EMI anniversary falls on referenceDate, AND the EMI for that
    //             month is not yet covered by the amount paid.
    //   overdue = at least one anniversary < referenceDate, AND still unpaid.
    public void setReferenceDate(java.util.Date d) {
        // A null date is ignored and the previous reference day stays in effect.
        if (d != null) referenceDate = d;
    }

    // Returns { due, overdue } counts for the full dataset.
    public int[] getDueCounts() {
        int due = 0;
        int overdue = 0;
        // Read once so the whole loop judges every row against the same day.
        java.util.Date ref = referenceDate;
        for (AllUserModel item : allItems) {
            // Deleted users are not counted.
            if (parseFlag(item.getIsDeleted()) != 0) continue;

            // A row can count in both totals: with nothing paid and ref on the anniversary at
            // offset 2, offset 2 is due while offsets 0 and 1 are overdue.
            if (isDueOn(item, ref)) due++;
            if (isOverdue(item, ref)) overdue++;
        }
        return new int[]{ due, overdue };
    }

    // True if an uncovered installment falls on the same day as ref.
    static boolean isDueOn(AllUserModel item, java.util.Date ref) {
        java.util.Date emi = parseDate(item.getEmiDate());
        int dur = parseDuration(item.getEmiDuration());
        double emiAmt = parseAmount(item.getEmiAmount());
        // Without a parsable start date, a positive duration and a positive installment there is
        // no schedule, so the row is neither due nor overdue; the positive amount also keeps the
        // division below off zero.
        if (emi == null || dur <= 0 || emiAmt <= 0) return false;
        double paid = parseAmount(item.getAmountPaid());
        // Payments are applied to installments in order, so floor(paid / amount) is how many
        // leading offsets are settled: 2500 paid at 1000 a month gives 2, covering offsets 0 and
        // 1, and only offset 2 onward can be due.
        final int coveredMonths = (int) java.lang.Math.floor(paid / emiAmt);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        for (int o = 0; o < dur; o++) {
            // Resetting to the start date and adding o months each pass keeps month-end days from
            // drifting: a start on the 31st gives the 31st again two months later instead of the
            // 28th a repeated add would reach.
            cal.setTime(emi);
            cal.add(java.util.Calendar.MONTH, o);
            // Compares the calendar day in the default time zone, ignoring the time of day.
            if (isSameDay(cal, ref) && o >= coveredMonths) return true;
        }
        return false;
    }

    // Return true if a customer has at least one overdue anniversary
    // (an uncovered installment whose due date is strictly before ref's day).
    public static boolean isOverdue(AllUserModel item, java.util.Date ref) {
        java.util.Date emi = parseDate(item.getEmiDate());
        int dur = parseDuration(item.getEmiDuration());
        double emiAmt = parseAmount(item.getEmiAmount());
        if (emi == null || dur <= 0 || emiAmt <= 0) return false;
        double paid = parseAmount(item.getAmountPaid());
        final int coveredMonths = (int) java.lang.Math.floor(paid / emiAmt);
        // Comparing against midnight of ref makes an installment dated on ref's own day due, not
        // overdue; only strictly earlier days count.
        java.util.Date startOfRef = startOfDay(ref);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        for (int o = 0; o < dur; o++) {
            cal.setTime(emi);
            cal.add(java.util.Calendar.MONTH, o);
            // Offsets below coveredMonths are paid and skipped; the first unpaid earlier date is
            // enough to return true.
            if (cal.getTime().before(startOfRef) && o >= coveredMonths) return true;
        }
        return false;
    }

    /**
     * Shared parser for stored dates, with a fixed locale so parsing does not follow the device
     * locale.
     */
    private static final java.text.SimpleDateFormat DATE_FORMAT =
            new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);

    private static java.util.Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String trim = s.trim();
        // Only the leading yyyy-MM-dd part is used.
        if (trim.length() > 10) trim = trim.substring(0, 10);
        try {
            return DATE_FORMAT.parse(trim);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    // Numeric text to double; 0 when empty or invalid.
    private static double parseAmount(String s) {
        if (s == null || s.trim().isEmpty()) return 0.0;
        // Any parse exception gives 0.0, and a zero amount then drops the row out of due and
        // overdue checks.
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0.0; }
    }

    // Numeric text rounded to int; 0 when empty or invalid.
    private static int parseDuration(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        // Fractional text rounds to the nearest month: "5.6" gives 6 and "5.4" gives 5.
        try { return (int) java.lang.Math.round(Double.parseDouble(s.trim())); }
        catch (Exception e) { return 0; }
    }

    // Integer flag text; 0 when empty or invalid.
    private static int parseFlag(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        // Only whole integers parse; text such as "1.0" reads as 0, so it counts as neither locked
        // nor deleted.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static boolean isSameDay(java.util.Calendar a, java.util.Date b) {
        java.util.Calendar cb = java.util.Calendar.getInstance();
        cb.setTime(b);
        // Year plus day-of-year identifies one calendar day, both read in the default time zone.
        return a.get(java.util.Calendar.YEAR) == cb.get(java.util.Calendar.YEAR)
                && a.get(java.util.Calendar.DAY_OF_YEAR) == cb.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /**
     * Midnight of d's day in the default time zone, used as the strict lower bound for overdue
     * installments.
     */
    private static java.util.Date startOfDay(java.util.Date d) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public int getSelectedCount() { return selectedIds.size(); }
    public void setSelectedCountListener(OnSelectedCountListener l) {
        this.selectedCountListener = l;
    }

    /**
     * Turning the mode off also empties the selection, while turning it on keeps ids already held;
     * either way every row rebinds so tints match and the selection listener hears the current
     * count.
     */
    public void setSelectionMode(boolean on) {
        this.selectionMode = on;
        if (!on) selectedIds.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedIds.size());
    }

    public String getSelectedIdsCsv() {
        // Ids joined with commas in selection order; an empty selection gives an empty string.
        return android.text.TextUtils.join(",", selectedIds);
    }

    public Filter getFilter() { return filter; }

    /**
     * Searches allItems and replaces items with the matches, so repeated searches never narrow an
     * already-filtered list.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            List filteredList = new ArrayList<>();
            // An empty query restores the full dataset.
            if (query.toString().isEmpty()) {
                filteredList.addAll(allItems);
            } else {
                // Queries containing a digit search by IMEI
                if (query.toString().contains("1") ||
                        query.toString().contains("2") ||
                        query.toString().contains("3") ||
                        query.toString().contains("4") ||
                        query.toString().contains("5") ||
                        query.toString().contains("6") ||
                        query.toString().contains("7") ||
                        query.toString().contains("8") ||
                        query.toString().contains("9") ||
                        query.toString().contains("0")) {
                    // Any digit in the query switches to a substring match on IMEI, so "98"
                    // matches every IMEI containing 98 and names are not searched at all.
                    for (AllUserModel item : allItems) {
                        if (item.getImei().contains(query.toString().toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                } else { // others search by name
                    // Case-insensitive substring match on the name.
                    for (AllUserModel item : allItems) {
                        if (item.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the shown list changes only here, after
            // filtering has finished.
            items.clear();
            items.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    private void onItemClick(UserViewHolder holder, View view) {
        // The position is read when the click fires rather than captured at bind, so it stays
        // right after rows move; a row being removed reports NO_POSITION and the click is dropped.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;

        if (selectionMode) {
            // Selection is keyed by id, not position, so a selected row stays selected when
            // filtering shows it at another position.
            String id = items.get(pos).getId();
            if (selectedIds.contains(id)) selectedIds.remove(id);
            else selectedIds.add(id);
            // Only this row rebinds, to update its tint.
            notifyItemChanged(pos);
            OnSelectionChangedListener listener = selectionListener;
            if (listener != null) listener.onSelectionChanged(selectedIds.size());
        } else {
            // userClickListener comes from the constructor and is called without a null check.
            userClickListener.onUserClick(items.get(pos));
            notifyDataSetChanged();
        }
    }

    // Starts selection mode with the long-clicked row; deleted users cannot be selected.
    private boolean onItemLongClick(UserViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return false;
        try {
            // A missing flag throws inside the try and is ignored, so only the exact trimmed text
            // "1" blocks selecting the row.
            if ("1".equals(items.get(pos).getIsDeleted().trim())) return false;
        } catch (Throwable ignored) {}
        // A long click only ever adds its row, even if selection mode was already on; unlike a
        // click it never removes one.
        selectionMode = true;
        selectedIds.add(items.get(pos).getId());
        notifyDataSetChanged();
        OnSelectedCountListener listener = selectedCountListener;
        // This path reports to selectedCountListener, while clicks and setSelectionMode report to
        // selectionListener.
        if (listener != null) listener.onCountChanged(selectedIds.size());
        // Returning true consumes the long click so the normal click does not also fire.
        return true;
    }

    // Returns { all, active, locked, deleted, uninstalled }; the last is always zero.
    public int[] getStatusCounts() {
        int all = allItems.size(), active = 0, locked = 0, deleted = 0;
        for (AllUserModel item : allItems) {
            int lock = parseFlag(item.getIsLock()), del = parseFlag(item.getIsDeleted());
            // Deleted wins over locked, so each row lands in exactly one of active, locked or
            // deleted, and those three sum to all.
            if (del == 1) deleted++;
            else if (lock == 1) locked++;
            else active++;
        }
        return new int[]{all, active, locked, deleted, 0};
    }

    /**
     * Rebuilds items from allItems for a tab index; any index without a case, such as 0, shows
     * every row. Tabs 10 and 11 use the same deleted check and the same due and overdue tests as
     * getDueCounts, so their row counts match those totals.
     */
    public void filterByTab(int tabIndex) {
        items.clear();
        for (AllUserModel item : allItems) {
            int lock = parseFlag(item.getIsLock());
            int deleted = parseFlag(item.getIsDeleted());

            boolean include = switch (tabIndex) {
                case 1  -> lock == 0 && deleted == 0;                           // active
                case 2  -> lock == 1 && deleted == 0;                           // locked
                case 3  -> deleted == 1;                                        // deleted
                case 4  -> false;                                               // shows nobody
                case 10 -> deleted == 0 && isDueOn(item, referenceDate);        // due on reference day
                case 11 -> deleted == 0 && isOverdue(item, referenceDate);      // overdue
                default -> true;                                                // everything
            };

            if (include) items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once per inflated row; bindUser null-checks
     * uninstalledText, lastSeenText and initialsText before use.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView         nameText, mobileText, imeiText, modelText;
        TextView         activeBadge, lockedBadge, deletedBadge, uninstalledText;
        // last seen label, color-coded by report freshness
        TextView         lastSeenText;
        TextView         addedDateText;
        RelativeLayout   itemContainer;
        CircleImageView  avatarImage;
        TextView         initialsText;


        public UserViewHolder(View v) {
            super(v);
            this.nameText       = v.findViewById(R.id.name);
            this.activeBadge    = v.findViewById(R.id.activeBadge);
            this.lockedBadge    = v.findViewById(R.id.lockedBadge);
            this.deletedBadge   = v.findViewById(R.id.deletedBadge);
            this.uninstalledText  = v.findViewById(R.id.uninstalledText);
            this.lastSeenText     = v.findViewById(R.id.lastSeenText);
            this.addedDateText    = v.findViewById(R.id.addedDateText);
            this.imeiText       = v.findViewById(R.id.imei);
            this.mobileText     = v.findViewById(R.id.mobile);
            this.modelText      = v.findViewById(R.id.model);
        this.itemContainer  = v.findViewById(R.id.item_container);
            this.avatarImage  = v.findViewById(R.id.avatarImage);
            this.initialsText = v.findViewById(R.id.initialsText);
        }
    }

    /**
     * First letters of the first and last whitespace-separated words, upper-cased: "anna maria
     * lee" gives "AL", a single word gives one letter, and null or blank gives "?".
     */
    private static String getInitials(String fullName) {
        if (fullName == null) return "?";
        String trimmed = fullName.trim();
        if (trimmed.isEmpty()) return "?";
        String[] parts = trimmed.split("\\s+");
        String first = parts[0].substring(0, 1);
        String last  = (parts.length > 1 && !parts[parts.length - 1].isEmpty())
                ? parts[parts.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase();
    }

    /**
     * Each visibility, text and color is set on every path, because a recycled holder keeps
     * whatever the previous row left on it.
     */
    public void bindUser(UserViewHolder holder, int position) {
        AllUserModel currentItem = items.get(position);
        holder.nameText.setText(currentItem.getName());
        holder.mobileText.setText(currentItem.getMobile());
        holder.imeiText.setText("IMEI 1: " + currentItem.getImei());
        String modelRaw = currentItem.getModel() == null ? "" : currentItem.getModel().trim();
        String idPart = "ID " + currentItem.getId();
        // Model and id joined by a middle dot, or the id alone when the model is null or blank.
        holder.modelText.setText(modelRaw.isEmpty() ? idPart : modelRaw + "  ·  " + idPart);
        // Read as the counts and tab filters read them: empty or non-numeric flags count as 0.
        int lock = parseFlag(currentItem.getIsLock());
        int deleted = parseFlag(currentItem.getIsDeleted());

        // Initials shown until a profile image loads
        if (holder.initialsText != null) {
            holder.initialsText.setText(getInitials(currentItem.getName()));
            holder.initialsText.setVisibility(View.VISIBLE);
        }
        String imgPath = currentItem.getProfileImg();
        // Without a profile path the avatar is hidden and only the initials show.
        if (imgPath != null && !imgPath.trim().isEmpty()) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            // The stored relative path is appended to the portal base address, and circleCrop
            // crops the image into a circle.
            com.bumptech.glide.Glide.with(context)
                    .load("https://portal.service.example/" + imgPath)
                    .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Image loaded: show it and hide the initials
                            holder.avatarImage.setVisibility(View.VISIBLE);
                            if (holder.initialsText != null) holder.initialsText.setVisibility(View.GONE);
                            // Returning false lets Glide still place the image into the target
                            // itself.
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            // Load failed: keep the initials
                            holder.avatarImage.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }
                    }).into(holder.avatarImage);
        } else {
            holder.avatarImage.setVisibility(View.GONE);
        }

        // The added date is reparsed on every bind; an unparsable value leaves date null and the
        // label shows the prefix with nothing after it.
        java.util.Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = simpleDateFormat.parse(currentItem.getAddedDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The full month name follows the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String finalDate = date != null ? sdf.format(date) : "";

        holder.addedDateText.setText("Added Date: " + finalDate);

        // Same precedence as getStatusCounts, with exactly one badge visible: deleted, else
        // locked, else active.
        if(deleted == 1){
            holder.deletedBadge.setVisibility(View.VISIBLE);
            holder.activeBadge.setVisibility(View.GONE);
            holder.lockedBadge.setVisibility(View.GONE);
        } else if(lock == 1){
            holder.deletedBadge.setVisibility(View.GONE);
            holder.activeBadge.setVisibility(View.GONE);
            holder.lockedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.deletedBadge.setVisibility(View.GONE);
            holder.activeBadge.setVisibility(View.VISIBLE);
            holder.lockedBadge.setVisibility(View.GONE);
        }

        // The "Uninstalled" label always stays hidden.
        if (holder.uninstalledText != null) {
            holder.uninstalledText.setVisibility(View.GONE);
            holder.uninstalledText.setText("Uninstalled");
        }

        if (holder.lastSeenText != null) {
            // State 0 uses option_red, 2 uses darkGray and any other value success; an empty label
            // is hidden rather than shown blank.
            int reportingState = currentItem.getReportingState();
            final String label = currentItem.lastSeenLabel();
            holder.lastSeenText.setText(label);
            holder.lastSeenText.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);
            int colorRes = reportingState == 0
                    ? R.color.option_red
                    : (reportingState == 2 ? R.color.darkGray : R.color.success);
            // A failed color lookup is ignored and the text keeps whatever color it already had.
            try {
                holder.lastSeenText.setTextColor(
                        androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), colorRes));
            } catch (Throwable ignored) {}
        }

        // Tint selected rows in selection mode
        final String rowId = currentItem.getId();
        // A row is tinted only in selection mode with its id selected; otherwise the foreground is
        // set to null so a recycled row drops an old tint.
        final boolean isSelected = selectionMode && selectedIds.contains(rowId);
        // setForeground on a plain layout exists only from API 23, so older devices show no
        // selection tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                holder.itemContainer.setForeground(isSelected
                        ? new android.graphics.drawable.ColorDrawable(0x3322C55E)
                        : null);
            } catch (Throwable ignored) {}
        }

        // Both handlers are set on the container, not itemView, and look up the holder's position
        // when fired.
        holder.itemContainer.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemContainer.setOnLongClickListener(v -> onItemLongClick(holder, v));
    }
}
