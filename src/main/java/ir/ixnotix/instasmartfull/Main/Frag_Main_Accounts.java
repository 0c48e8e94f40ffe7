/*
 * Builds the accounts tab: a header, a shortcut that switches MainActivity's pager to page 1, and
 * a RecyclerView of accounts read from FuncDatabases. A row whose stored picture is empty, or
 * whose lookup fails, becomes an add row that opens the login dialog. The row matching GetLastUser
 * by USERID is marked selected and gets a logout button. Logging out deletes the account and
 * restarts the app after one second. Tapping another account asks first, gives it a new SORT value
 * and restarts Start. UpdateAccounts refreshes the list through the static adapter.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.Start;

public class Frag_Main_Accounts extends Fragment {
	View v;
	Context context;
	RecyclerView home_list_accounts;
	TextView home_list_accounts_add;
	/**
	 * Position of the last bound row that matched the current user; the add row scrolls to one
	 * past it, so a current account at position 2 scrolls the list to position 3.
	 */
	int MyAccEnable = 0;
	/**
	 * Set in onCreateView; UpdateAccounts reaches the list only through this field.
	 */
	public static Adapter_Accounts adapter_accounts;
	TextView title;
	
	public static void UpdateAccounts() {
		// The try covers only posting the runnable; notifyDataSetChanged runs later on the UI
		// thread, outside this catch.
		try {
			MainActivity.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter_accounts.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// English mode uses the _en layouts and typography image; any other language uses the
		// default ones.
		if (Application.isEnglish()) {
			v = inflater.inflate(R.layout.frag_main_accounts_en, container, false);
		} else {
			v = inflater.inflate(R.layout.frag_main_accounts, container, false);
		}
		context = v.getContext();
		
		ImageView typography = v.findViewById(R.id.typography);
		if (Application.isEnglish()) {
			typography.setImageResource(R.drawable.typography_en);
		} else {
			typography.setImageResource(R.drawable.typography_fa);
		}
		
		// Acts like a tap on the second bottom tab: tab 2 shows its ic2 icon and orange text,
		// while tabs 1, 4 and 5 go back to their ic icon and black text.
		v.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.pager.setCurrentItem(1);
				
				MainActivity.bottomnav_tab1_ic2.setVisibility(View.GONE);
				MainActivity.bottomnav_tab2_ic2.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab4_ic2.setVisibility(View.GONE);
				MainActivity.bottomnav_tab5_ic2.setVisibility(View.GONE);
				
				MainActivity.bottomnav_tab1_ic.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab2_ic.setVisibility(View.GONE);
				MainActivity.bottomnav_tab4_ic.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab5_ic.setVisibility(View.VISIBLE);
				
				MainActivity.bottomnav_tab1_txt.setTextColor(Color.parseColor("#000000"));
				MainActivity.bottomnav_tab2_txt.setTextColor(Color.parseColor("#FF7840"));
				MainActivity.bottomnav_tab4_txt.setTextColor(Color.parseColor("#000000"));
				MainActivity.bottomnav_tab5_txt.setTextColor(Color.parseColor("#000000"));
			}
		});
		
		home_list_accounts = v.findViewById(R.id.home_list_accounts);
		home_list_accounts.setHasFixedSize(true);
		home_list_accounts.setLayoutManager(new LinearLayoutManager(MainActivity.activity, RecyclerView.VERTICAL, false));
		adapter_accounts = new Adapter_Accounts(MainActivity.activity);
		home_list_accounts.setAdapter(adapter_accounts);
		
		title = v.findViewById(R.id.title);
		
		home_list_accounts_add = v.findViewById(R.id.home_list_accounts_add);
		home_list_accounts_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Start.AlertModelLogin(MainActivity.activity, true);
			}
		});
		
		// Only English overrides these labels; otherwise the texts from the layout stay.
		if (Application.isEnglish()) {
			home_list_accounts_add.setText("Add Accounts");
			title.setText("Manage Instagram Accounts");
		}
		
		return v;
	}
	
	class Adapter_Accounts extends RecyclerView.Adapter<Adapter_Accounts.content> {
		
		Context context;
		
		public Adapter_Accounts(Context context) {
			this.context = context;
		}
		
		@Override
		public void onBindViewHolder(@NonNull final content holder, int position) {
			
			// A recycled holder may have shown the current account. The add row keeps this plain
			// look, with no name, selected mark or logout button.
			holder.row_accounts_username.setText("");
			holder.row_accounts_logout.setVisibility(View.GONE);
			holder.row_accounts_logged.setVisibility(View.GONE);
			holder.row_accounts_login.setVisibility(View.VISIBLE);
			try {
				// Every bind reads the full account list from the database again; if the lookup
				// throws, the catch below draws the add row.
				final ACCOUNTS account = FuncDatabases.GetAllUser().get(position);
				
				// Rows with an empty picture are drawn as the add row instead of an account.
				if (!account.getPIC().equals("")) {
					
					Picasso.get().load(account.getPIC()).into(holder.row_accounts_avatar);
					holder.row_accounts_username.setText(account.getUSERNAME());
					
					// Accounts are matched by USERID against the account GetLastUser returns at
					// bind time.
					if (account.getUSERID().equals(FuncDatabases.GetLastUser().getUSERID())) {
						MyAccEnable = position;
						holder.row_accounts_logged.setVisibility(View.VISIBLE);
						holder.row_accounts_login.setVisibility(View.GONE);
						
						holder.row_accounts_logout.setVisibility(View.VISIBLE);
						holder.row_accounts_logout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// These default texts are replaced by English ones below when
								// Application.isEnglish().
								String TITLE = "\u062e\u0631\u0648\u062c";
								String MESSAGE = "\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u062e\u0627\u0631\u062c \u0634\u0648\u06cc\u062f \u061f";
								String ACCEPT = "\u0628\u0644\u0647";
								String CANCLE = "\u062e\u06cc\u0631";
								
								if (Application.isEnglish()) {
									TITLE = "Exit";
									MESSAGE = "Do You Need Exit ?";
									ACCEPT = "Yes";
									CANCLE = "No";
								}
								
								new MaterialDialog.Builder(MainActivity.activity).title(TITLE).content(MESSAGE).positiveText(ACCEPT).negativeText(CANCLE).callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										// The account is deleted first, and the wait dialog stays
										// up during the 1000 ms pause before the app restarts.
										FuncDatabases.DeleteAccount();
										MainActivity.wait.show();
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												Application.restartApp(MainActivity.activity);
											}
										}, 1000);
									}
								}).show();
							}
						});
					} else {
						// The same plain state as set at the top, kept explicit for rows of
						// accounts other than the current one.
						holder.row_accounts_logout.setVisibility(View.GONE);
						holder.row_accounts_logged.setVisibility(View.GONE);
						holder.row_accounts_login.setVisibility(View.VISIBLE);
					}
					
					holder.row_accounts_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The check runs again at tap time, so a tap on the row of the account
							// that is current by then does nothing.
							if (!(account.getUSERID().equals(FuncDatabases.GetLastUser().getUSERID()))) {
								
								String MESSAGE = "\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0628\u0647 \u0627\u06a9\u0627\u0646\u062a " + account.getUSERNAME() + " \u0628\u0631\u0648\u06cc\u062f \u061f";
								String TITLE = "\u062a\u063a\u06cc\u06cc\u0631 \u0627\u06a9\u0627\u0646\u062a";
								String ACCEPT = "\u0628\u0644\u0647";
								String CANCLE = "\u062e\u06cc\u0631";
								
								if (Application.isEnglish()) {
									MESSAGE = "Do You Need Change Account To " + account.getUSERNAME() + " ?";
									TITLE = "Change Account";
									ACCEPT = "Yes";
									CANCLE = "No";
								}
								
								new MaterialDialog.Builder(MainActivity.activity).title(TITLE).content(MESSAGE).positiveText(ACCEPT).negativeText(CANCLE).callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										// The account gets a new SORT value from
										// CreateSortAccount; Start is then opened and MainActivity
										// finished.
										FuncDatabases.Update(account.getId(), "SORT", String.valueOf(FuncDatabases.CreateSortAccount()));
										Intent intent = new Intent(MainActivity.activity, Start.class);
										startActivity(intent);
										MainActivity.activity.finish();
									}
								}).show();
							}
						}
					});
					
				} else {
					// The add row shows the plus icon, scrolls the list to just past the selected
					// account and opens the login dialog when tapped.
					Picasso.get().load(R.drawable.ic_plus_black).into(holder.row_accounts_avatar);
					home_list_accounts.scrollToPosition(MyAccEnable + 1);
					holder.row_accounts_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Start.AlertModelLogin(MainActivity.activity, true);
						}
					});
				}
			} catch (Exception e) {
				// A failed lookup falls back to the same add-row look and behaviour as an empty
				// picture.
				e.printStackTrace();
				Picasso.get().load(R.drawable.ic_plus_black).into(holder.row_accounts_avatar);
				home_list_accounts.scrollToPosition(MyAccEnable + 1);
				holder.row_accounts_card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Start.AlertModelLogin(MainActivity.activity, true);
					}
				});
			}
			
		}
		
		@NonNull
		@Override
		public content onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view;
			// Row layout follows the same English check as the fragment layout.
			if (Application.isEnglish()) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_accounts_en, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_accounts, parent, false);
			}
			return new content(view);
		}
		
		@Override
		public int getItemCount() {
			// The count comes from GetAllUserSize, while onBindViewHolder takes each row from
			// GetAllUser.
			return FuncDatabases.GetAllUserSize();
		}
		
		public class content extends RecyclerView.ViewHolder {
			
			RelativeLayout row_accounts_card;
			RoundedImageView row_accounts_avatar;
			ImageView row_accounts_logout;
			TextView row_accounts_username;
			LinearLayout row_accounts_logged;
			TextView row_accounts_login;
			TextView row_accounts_logged_txt;
			
			public content(View view) {
				super(view);
				row_accounts_card = view.findViewById(R.id.row_accounts_card);
				row_accounts_avatar = view.findViewById(R.id.row_accounts_avatar);
				row_accounts_logout = view.findViewById(R.id.row_accounts_logout);
				row_accounts_username = view.findViewById(R.id.row_accounts_username);
				row_accounts_logged = view.findViewById(R.id.row_accounts_logged);
				row_accounts_login = view.findViewById(R.id.row_accounts_login);
				row_accounts_logged_txt = view.findViewById(R.id.row_accounts_logged_txt);
				
				// Labels are set once per created holder, not on each bind, since their text
				// depends only on the language.
				if (Application.isEnglish()) {
					row_accounts_login.setText("Select");
					row_accounts_logged_txt.setText("Selected  ");
				} else {
					row_accounts_login.setText("\u0627\u0646\u062a\u062e\u0627\u0628");
					row_accounts_logged_txt.setText("  \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647");
				}
			}
		}
	}
}
