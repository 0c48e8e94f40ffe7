/*
 * Shows one comment list as a RecyclerView of check boxes. The list is the "List" array of the
 * entry at index postt in the JSON array stored under the "Comments" preference. Rows whose text
 * already appears in MainActivity.COMMETS_SETED start ticked. Each tick or untick is handed to
 * CustomCommentsActivity.AddCOMMENTS_SETED or DeleteCOMMENTS_SETED, but only once the current time
 * reaches AddCountAccessTime. onCreateView and every scroll event push that time forward.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.CustomCommentsActivity;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import org.json.JSONArray;

public class Frag_Custom_Comments extends Fragment {
	View v;
	Context context;
	RecyclerView list;
	/**
	 * Replaced on each onCreateView, so GetAdapter returns the adapter of the most recently built
	 * view, or null before any view exists.
	 */
	public static Adapter adapter;
	/**
	 * Time in milliseconds from which check-box changes are passed on; it stays 0 until
	 * onCreateView runs.
	 */
	long AddCountAccessTime = 0;
	/**
	 * Milliseconds added to the current time; a scroll event at 10,000 ms blocks changes until
	 * 10,500 ms.
	 */
	int TimeDelayAddReq = 500;
	int postt;
	
	/**
	 * The framework rebuilds the fragment with this constructor; postt then comes back from the
	 * arguments.
	 */
	public Frag_Custom_Comments() {
	}
	
	/**
	 * postt is also saved in the arguments, because onCreateView reads it from there rather than
	 * from the field.
	 */
	public Frag_Custom_Comments(int postt) {
		this.postt = postt;
		Bundle arguments = new Bundle();
		arguments.putInt("postt", postt);
		setArguments(arguments);
	}
	
	public static RecyclerView.Adapter GetAdapter() {
		try {
			return adapter;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.frag_comments, container, false);
		context = v.getContext();
		// Arguments exist only when the int constructor was used; the adapter built below reads
		// postt, so this line must come first.
		postt = getArguments().getInt("postt");
		
		AddCountAccessTime = System.currentTimeMillis() + TimeDelayAddReq;
		
		list = v.findViewById(R.id.list);
		list.setHasFixedSize(true);
		list.setLayoutManager(new LinearLayoutManager(MainActivity.activity, RecyclerView.VERTICAL, false));
		// The Adapter constructor reads postt from this fragment, so the list it loads depends on
		// the value set just above.
		adapter = new Adapter();
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				AddCountAccessTime = System.currentTimeMillis() + TimeDelayAddReq;
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				AddCountAccessTime = System.currentTimeMillis() + TimeDelayAddReq;
			}
		});
		
		return v;
	}
	
	public class Adapter extends RecyclerView.Adapter<Adapter.content> {
		
		JSONArray COMMENTS = new JSONArray();
		
		public Adapter() {
			try {
				// A missing preference, a postt outside the array or an entry without "List"
				// throws, and the list is then left empty.
				COMMENTS = new JSONArray(Application.preferences.getString("Comments", "[]")).getJSONObject(postt).getJSONArray("List");
			} catch (Exception e) {
				e.printStackTrace();
				COMMENTS = new JSONArray();
			}
		}
		
		@Override
		public void onBindViewHolder(@NonNull final content holder, final int position) {
			try {
				holder.row_comments_txt.setText(COMMENTS.getString(position));
				
				boolean CHECKED = false;
				// Texts are compared exactly, and one match is enough, so duplicates in
				// COMMETS_SETED still give a single tick.
				for (int i = 0; i < MainActivity.COMMETS_SETED.length(); i++) {
					if (COMMENTS.getString(position).equals(MainActivity.COMMETS_SETED.getString(i))) {
						CHECKED = true;
					}
				}
				
				// The old listener is removed and the state set before the new listener is
				// attached, so this call reaches neither.
				holder.row_comments_check.setOnCheckedChangeListener(null);
				holder.row_comments_check.setChecked(CHECKED);
				holder.row_comments_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// ignore changes fired right after creating or while scrolling the list
						if (System.currentTimeMillis() >= AddCountAccessTime) {
							if (isChecked) {
								try {
									// position is the one captured when this row was bound, so the
									// text sent is the one shown in the row.
									CustomCommentsActivity.AddCOMMENTS_SETED(COMMENTS.getString(position));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									CustomCommentsActivity.DeleteCOMMENTS_SETED(COMMENTS.getString(position));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@NonNull
		@Override
		public content onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comments, parent, false);
			return new content(view);
		}
		
		@Override
		public int getItemCount() {
			// One row per string in the loaded list; an empty list shows no rows.
			return COMMENTS.length();
		}
		
		public class content extends RecyclerView.ViewHolder {
			
			CheckBox row_comments_check;
			TextView row_comments_txt;
			
			public content(@NonNull View itemView) {
				super(itemView);
				
				row_comments_check = itemView.findViewById(R.id.row_comments_check);
				row_comments_txt = itemView.findViewById(R.id.row_comments_txt);
			}
		}
	}
}
