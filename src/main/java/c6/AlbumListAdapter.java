package c6;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData.BooksBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the shelf's book-list page (AlbumListFragment): each recommended book with its cover,
 * name, author and blurb; a tap opens the book's detail page.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.Holder> {

    private final Context context;
    private final List<BooksBean> books = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BooksBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album_book, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BooksBean book = books.get(position);
        holder.name.setText(book.getName());
        holder.author.setText(book.getAuthor());
        holder.desc.setText(book.getDesc());
        holder.cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(book.getPic())) {
            PluginRely.loadImage(holder.cover, book.getPic(), 0, 0, null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginRely.openBookDetail(String.valueOf(book.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView author;
        final TextView desc;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_book_cover);
            name = itemView.findViewById(R.id.album_book_name);
            author = itemView.findViewById(R.id.album_book_author);
            desc = itemView.findViewById(R.id.album_book_desc);
        }
    }
}
