/*
 * RecyclerView adapter for a reading-history list whose rows are history entries, sticky header
 * rows and a "no more" footer, picked per row by each model's uiType. It holds one shared
 * selection set that Holder updates on row clicks in edit mode and that the select helpers fill or
 * replace; setting edit mode always empties it. Row, long-press and action-button clicks go to
 * ItemActionListener, and checkbox changes go to SelectionListener. A full bind calls the layout's
 * bindNew; a payload bind whose first payload is not the add-to-shelf refresh tag calls
 * bindHistory.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ReadHistoryAdapter extends RecyclerView.Adapter {

    /**
     * uiType values stored on ReadHistoryModel; any other value, including the -1 from
     * getItemViewType, gets a history row holder.
     */
    public static final int TYPE_HISTORY_ITEM = 3;
    public static final int TYPE_NO_MORE = 5;
    public static final int TYPE_STICKY = 4;

    private String contentStyle;
    private String searchWord;

    private List<ReadHistoryModel> models;
    private String keyword;
    private boolean editMode;
    /**
     * Insertion-ordered, so getSelectedModels iterates in the order rows were checked; a set, so
     * adding an already-selected model changes nothing.
     */
    private Set<ReadHistoryModel> selectedModels = new LinkedHashSet<>();
    private ItemActionListener listener;
    private SelectionListener selectionListener;
    private boolean actionEnabled;
    private String showLocation;

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gets -1, which onCreateViewHolder treats like a history item.
        if (models == null || models.size() <= position) {
            return -1;
        }
        return models.get(position).uiType;
    }

    /**
     * Returns the adapter's own list reference, so changes to it change what the adapter shows.
     */
    public List<ReadHistoryModel> getModels() {
        return models;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Only stores the reference; the caller must notify the adapter itself for the rows to redraw.
     */
    public void setModels(List<ReadHistoryModel> models) {
        this.models = models;
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        return selectedModels;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Selection is cleared on every call, even when the mode is unchanged; rows only pick up the
     * new mode when they are bound again.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        selectedModels.clear();
    }

    /**
     * Counts only history rows by subtracting every other row type, e.g. 10 models with 2 sticky
     * headers and 1 footer gives 10 - 3 = 7.
     */
    public int getHistoryItemCount() {
        if (models == null || models.size() == 0) {
            return 0;
        }
        int count = models.size();
        for (ReadHistoryModel model : models) {
            if (model.uiType != TYPE_HISTORY_ITEM) {
                count--;
            }
        }
        return count;
    }

    /**
     * Replaces the whole selection; each position indexes models directly, so it must lie in
     * 0..size-1 and models must be set.
     */
    public void selectPositions(int[] positions) {
        selectedModels.clear();
        if (positions == null || positions.length == 0) {
            return;
        }
        for (int p : positions) {
            selectedModels.add(models.get(p));
        }
    }

    /**
     * Adds to the current selection without clearing it, and skips headers and the footer.
     */
    public void selectAllHistory() {
        if (models != null) {
            for (ReadHistoryModel model : models) {
                if (model.uiType == TYPE_HISTORY_ITEM) {
                    selectedModels.add(model);
                }
            }
        }
    }

    public void setShowLocation(String temp) {
        showLocation = temp;
    }


    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
    }

    public void setSearchWordValue(String value) {
        searchWord = value;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (models == null || models.size() <= position) {
            return;
        }
        if (holder instanceof Holder) {
            Holder history = (Holder) holder;
            history.setEditMode(editMode);
            ReadHistoryModel model = models.get(position);
            model.setShowLocation(showLocation);
            // The last two rows get no divider, e.g. with 5 models position 2 gives 4 < 5
            // (divider) and position 3 gives 5 < 5 (none).
            boolean showDivider = position + 2 < models.size();
            history.bindNew(model, selectedModels.contains(model), keyword, showDivider);
        } else if (holder instanceof CustomerStickyHolder) {
            CustomerStickyHolder stickyHolder = (CustomerStickyHolder) holder;
            stickyHolder.bind(models.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_STICKY) {
            holder = new CustomerStickyHolder(parent.getContext());
        } else if (viewType == TYPE_NO_MORE) {
            holder = new NoMoreHolder(parent.getContext());
        } else {
            // Covers TYPE_HISTORY_ITEM and every unrecognised type; actionEnabled is read here, so
            // changing it later only affects newly created rows.
            holder = new Holder(new ReadHistoryLayout(parent.getContext(), actionEnabled));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // A non-empty payload whose first entry is not "refresh_add_shelf_button" takes the
        // lighter bindHistory path; an empty payload list or that tag falls through to the full
        // bind.
        if (payloads != null && payloads.size() != 0 && !"refresh_add_shelf_button".equals(payloads.get(0))) {
            if (holder instanceof Holder) {
                Holder history = (Holder) holder;
                history.setEditMode(editMode);
                // Unlike the two-argument bind, this path has no null or range check on models.
                ReadHistoryModel model = models.get(position);
                model.setShowLocation(showLocation);
                boolean showDivider = position + 2 < models.size();
                history.bindHistory(model, selectedModels.contains(model), keyword, showDivider);
            }
        } else {
            onBindViewHolder(holder, position);
        }

    }

    /**
     * One per history row; model is the entry last bound, read later by the click handlers.
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ReadHistoryModel model;
        private ReadHistoryLayout layout;
        private boolean editMode;

        public Holder(ReadHistoryLayout view) {
            super(view);
            view.setTag(false);
            layout = view;
            layout.setOnClickListener(this);
            // The action button is routed to this same onClick, which tells it apart from a row
            // click by comparing the view.
            layout.setActionClickListener(this);
        }

        public void bindHistory(ReadHistoryModel model, boolean checked, String keyword, boolean showDivider) {
            this.model = model;
            layout.bindHistory(model, checked, keyword, showDivider, contentStyle,searchWord);
        }

        public void bindNew(ReadHistoryModel model, boolean checked, String keyword, boolean showDivider) {
            this.model = model;
            layout.bindNew(model, checked, keyword, showDivider, contentStyle,searchWord);
        }

        /**
         * Visibility constraints are rebuilt only when the mode actually changes, but the
         * long-click listener is reset on every bind so long-press stays off in edit mode.
         */
        public void setEditMode(boolean editMode) {
            if (this.editMode != editMode) {
                this.editMode = editMode;
                layout.updateActionVisibility(editMode);
            }
            layout.setOnLongClickListener(this.editMode ? null : Holder.this);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // onItemClick fires for every row click, in edit mode too, before the checkbox
            // toggles.
            if (v == layout) {
                if (listener != null) {
                    listener.onItemClick(model);
                }
                if (editMode) {
                    // The checkbox is not clickable itself, so the row click toggles it and its
                    // new state decides whether the model joins or leaves selectedModels.
                    layout.checkBox.toggle();
                    if (layout.checkBox.isChecked()) {
                        selectedModels.add(model);
                    } else {
                        selectedModels.remove(model);
                    }
                    if (selectionListener != null) {
                        selectionListener.onCheckedChanged(model, layout.checkBox.isChecked());
                    }
                }
            } else if (v == layout.actionView) {
                // bookId is parsed as an int, so a non-numeric id throws NumberFormatException;
                // books already on the shelf report flag 1 to onActionClick.
                if (PluginRely.isExistInBookshelf(Integer.parseInt(model.bookId))) {
                    if (listener != null) {
                        listener.onActionClick(model, 1);
                    }
                } else if (listener != null) {
                    // A true result marks the model downloading, which bindHistory and bindNew
                    // later read to keep the downloading label; false on an audio entry shows the
                    // read button instead.
                    if (listener.onDownloadClick(model)) {
                        model.isDowning = true;
                        layout.actionView.setText(R.string.download_text_downloading);
                    } else if (model.isTingOrAlbum()) {
                        layout.showReadButton();
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row's position is
                // pending an update.
                return listener.onItemLongClick(model, getAdapterPosition());
            }
            return false;
        }
    }

    public interface ItemActionListener {
        void onActionClick(ReadHistoryModel model, int flag);

        boolean onItemLongClick(ReadHistoryModel model, int position);

        boolean onDownloadClick(ReadHistoryModel model);

        void onItemClick(ReadHistoryModel model);
    }

    public interface SelectionListener {
        void onCheckedChanged(ReadHistoryModel model, boolean isCheck);
    }
}
