/*
 * Lets the user pick brands from a server list, saves the choice, and moves their push topic
 * subscriptions to match it. onCreate fetches every brand into a name list and a parallel Brand
 * list, and only on success calls getAndSetUserBrands, which fetches the user's saved ids and
 * checks the matching rows. The continue button turns checked rows into ids for
 * saveBrandPreference, which on success unsubscribes the old ids and subscribes the new ones. The
 * is_signed_in extra chooses between a flow that opens the main screen afterwards and one that
 * simply closes.
 */
package com.ixlenor.bench.Profile.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenor.bench.Activities.BaseActivity;
import com.ixlenor.bench.Activities.MainActivity;
import com.ixlenor.bench.Profile.Models.Brand;
import com.ixlenor.bench.Profile.Parsers.BrandParser;
import com.ixlenor.bench.R;
import com.ixlenor.bench.Utils.Utilities;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BrandSelectionActivity extends BaseActivity {

	/**
	 * Read once in onCreate from the is_signed_in extra, false when absent; it sets the button
	 * text, whether everything is preselected, and where a successful save leads.
	 */
	private boolean isLoggedIn;
	/**
	 * Brand display names in server order; a row position in the list view is a position in this
	 * list.
	 */
	@NotNull
	private ArrayList<String> brandsArrayList = new ArrayList<>();
	/**
	 * Brand objects parsed from the same JSON array as the names; a row's id is read by its
	 * position here, so the two lists must stay in step.
	 */
	@NotNull 
	private ArrayList<Brand> brandItemArrayList = new ArrayList<>();
	/**
	 * Ids currently chosen: first the server's saved ids, then rebuilt from the checked rows on
	 * each continue click.
	 */
	@NotNull
	private ArrayList<Integer> selectedBrandsArraylist = new ArrayList<>();
	/**
	 * Ids as loaded from the server, used to unsubscribe old topics after a save; it keeps the
	 * loaded list because the click handler assigns a new list to selectedBrandsArraylist instead
	 * of clearing this shared one.
	 */
	@NotNull
	private ArrayList<Integer> oldSelectedBrandsArraylist = new ArrayList<>();

	/**
	 * Must run after both brand lists are filled, since it builds the adapter from the names and
	 * reads ids by position; a non-SUCCESS result sets no adapter at all.
	 */
	public final void getAndSetUserBrands() {

		//load the brands the user has already selected
		getRequestManager().doRequest().getUserBrands(getBenchApplication().getUserID(), new Response.Listener<String>() {

			public final void onResponse(String s) {

				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("RESULT").equals("SUCCESS")) {
						//set the adapter to the collected brands list
						((ListView)findViewById(R.id.brands_listview)).setAdapter(new ArrayAdapter(getBaseActivity(), R.layout.custom_checked_textview, brandsArrayList));
						((ListView)findViewById(R.id.brands_listview)).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						// If DATA or its brands value is missing or unreadable, the error is only
						// logged and the earlier selection stays, which is empty on first load.
						try {
							String selectedString = jsonObject.getJSONObject("DATA").getString("brands");
							ArrayList<Integer> integersFromCSV = Utilities.getIntegersFromCSV(selectedString);
							selectedBrandsArraylist = integersFromCSV;
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						// When not signed in, the saved ids are discarded and every brand is
						// preselected instead.
						if (!isLoggedIn) {
							Utilities.debug("pass", "here");
							selectedBrandsArraylist = new ArrayList<>();

							// The do-while with counter++ != num visits 0 through num inclusive:
							// three brands give num 2 and runs for 0, 1 and 2, while the 0 <= num
							// guard skips an empty list; the other loops here work the same way.
							int num = brandItemArrayList.size() - 1;
							if (0 <= num) {
								int counter = 0;
								do {
									selectedBrandsArraylist.add(counter, brandItemArrayList.get(counter).getId());
								} while (counter++ != num);
							}
						}
						oldSelectedBrandsArraylist = selectedBrandsArraylist;
						//check brands that should be preselected
						int num = brandsArrayList.size() - 1;
						if (0 <= num) {
							int count = 0;
							do {
								// Each row's brand id is compared against every selected id and
								// the row is checked on a match; with ids [5, 8, 9] and selection
								// [9, 5], rows 0 and 2 end up checked.
								int sz = selectedBrandsArraylist.size() - 1;
								if (0 <= sz) {
									int k = 0;
									do {
										int brandId = brandItemArrayList.get(count).getId();
										Integer selected = selectedBrandsArraylist.get(k);
										if (selected != null && brandId == selected) {
											((ListView)findViewById(R.id.brands_listview)).setItemChecked(count, true);
										}
									} while(k++ != sz);
								}
							} while (count++ != num);
						}
					}
				} catch (Exception exception) {
					((ListView)findViewById(R.id.brands_listview)).setAdapter(new ArrayAdapter(getBaseActivity(), android.R.layout.simple_list_item_multiple_choice, brandsArrayList));
					((ListView)findViewById(R.id.brands_listview)).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					// Any failure above leaves the list with the stock multiple-choice row layout
					// and no rows checked; the error is only logged.
					exception.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {


			public final void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
			}
		});
	}

	@NotNull
	public final ArrayList<Brand> getBrandItemArrayList() {
		return brandItemArrayList;
	}

	@NotNull
	public final ArrayList<String> getBrandsArrayList() {
		return brandsArrayList;
	}

	@NotNull
	public final ArrayList<Integer> getOldSelectedBrandsArraylist() {
		return oldSelectedBrandsArraylist;
	}

	@NotNull
	public final ArrayList<Integer> getSelectedBrandsArraylist() {
		return selectedBrandsArraylist;
	}

	public final boolean isLoggedIn() {
		return isLoggedIn;
	}

	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_brands_selection);
		setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		final Button button = this.findViewById(R.id.brands_select_continue_button);
		Button skipButton = this.findViewById(R.id.skip_button);
		isLoggedIn = this.getIntent().getBooleanExtra("is_signed_in", false);
		if (isLoggedIn) {
			button.setText("SAVE");
			// Invisible rather than gone, so the skip button keeps its space in the layout.
			skipButton.setVisibility(View.INVISIBLE);
			// The up button is enabled first so that the close icon set below replaces its arrow.
			actionBar = this.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			actionBar = this.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setHomeAsUpIndicator(this.getDrawable(R.drawable.btn_close_white));
			}
		}
		// Rebuilds the selection from the checked rows: with ids [5, 8, 9] and rows 0 and 2
		// checked it becomes [5, 9], which Utilities joins into the string passed to
		// saveBrandPreference.
		button.setOnClickListener(new View.OnClickListener(){

			public final void onClick(View view) {
				selectedBrandsArraylist = new ArrayList<>();
				int n = brandsArrayList.size() - 1;
				if (0 <= n) {
					int position = 0;
					do {
						if (((ListView)findViewById(R.id.brands_listview)) != null) {
							SparseBooleanArray sparseBooleanArray = ((ListView)findViewById(R.id.brands_listview)).getCheckedItemPositions();
							if (sparseBooleanArray.get(position)) {
								selectedBrandsArraylist.add(brandItemArrayList.get(position).getId());
							}
						}
					} while (position++ != n);
				}
				String brandIDs = Utilities.integerArrayListtoCSVString(selectedBrandsArraylist);
				saveBrandPreference(brandIDs);
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener(){

			public final void onClick(View view) {
				Intent intent = new Intent(getAct(), MainActivity.class);
				// Clearing the task leaves the main screen as the only activity, so back does not
				// return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				BrandSelectionActivity.this.startActivity(intent);
			}
		});
		// On SUCCESS both brand lists are replaced before the user's saved brands are requested;
		// errors are only logged and the list stays empty.
		this.getRequestManager().doRequest().getBrands(new Response.Listener<String>(){

			public final void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("RESULT").equals("SUCCESS")) {
						JSONArray jsonArray = jsonObject.getJSONArray("DATA");
						brandsArrayList = new ArrayList<>();
						int num = jsonArray.length() - 1;
						if (0 <= num) {
							int k = 0;
							do {
								brandsArrayList.add(jsonArray.getJSONObject(k).getString("name"));
							} while (k++ != num);
						}
						BrandParser brandParser = BrandParser.INSTANCE;
						brandItemArrayList = brandParser.parse(jsonArray);
						getAndSetUserBrands();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){

			public final void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
			}
		});
	}

	public boolean onCreateOptionsMenu(@NotNull Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
		// The home button, shown as a close icon in signed-in mode, closes the screen; the event
		// still goes to the superclass.
		if (menuItem.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * On SUCCESS it swaps topic subscriptions, shows a confirmation, then closes or opens the main
	 * screen with a cleared task; any other result, an unreadable reply or a network error shows a
	 * failure toast and keeps the screen open.
	 */
	public final void saveBrandPreference(@NotNull String brandIDs) {
		Intrinsics.checkNotNullParameter(brandIDs, "brandIDs");
		this.getRequestManager().doRequest().saveBrands(this.getBenchApplication().getUserID(), brandIDs, new Response.Listener<String>(){

			public final void onResponse(String s) {
				try {
					if (new JSONObject(s).getString("RESULT").equals("SUCCESS")) {
						unsubscribeBrandPrefs();
						Toast.makeText(getAct(), getString(R.string.brands_saved), Toast.LENGTH_LONG).show();
						if (isLoggedIn) {
							finish();
						} else {
							Intent intent = new Intent(getAct(), MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getAct(), "Failed to save brand preferences. Please try again", Toast.LENGTH_LONG).show();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Toast.makeText(getAct(), "Failed to save brand preferences. Please try again", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener(){

			public final void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				Toast.makeText(getAct(), "Failed to save brand preferences. Please try again", Toast.LENGTH_LONG).show();
			}
		});
	}

	public final void setBrandItemArrayList(@NotNull ArrayList<Brand> brandItemArrayList) {
		Intrinsics.checkNotNullParameter(brandItemArrayList, "<set-?>");
		this.brandItemArrayList = brandItemArrayList;
	}

	public final void setBrandsArrayList(@NotNull ArrayList<String> brandsArrayList) {
		Intrinsics.checkNotNullParameter(brandsArrayList, "<set-?>");
		this.brandsArrayList = brandsArrayList;
	}

	public final void setLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
	}

	public final void setOldSelectedBrandsArraylist(@NotNull ArrayList<Integer> oldSelectedBrandsArraylist) {
		Intrinsics.checkNotNullParameter(oldSelectedBrandsArraylist, "<set-?>");
		this.oldSelectedBrandsArraylist = oldSelectedBrandsArraylist;
	}

	public final void setSelectedBrandsArraylist(@NotNull ArrayList<Integer> selectedBrandsArraylist) {
		Intrinsics.checkNotNullParameter(selectedBrandsArraylist, "<set-?>");
		this.selectedBrandsArraylist = selectedBrandsArraylist;
	}

	/**
	 * Subscribes to one topic per selected id, named brand_ plus the id, so id 12 gives brand_12;
	 * results are only logged, as success or as failed followed by the id, like failed12.
	 */
	public final void subscribeBrandPrefs() {
		Iterator<Integer> iterator = this.selectedBrandsArraylist.iterator();
		while (iterator.hasNext()) {
			final Integer brand = iterator.next();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("brand_");
			stringBuilder.append(brand);
			FirebaseMessaging.getInstance().subscribeToTopic(stringBuilder.toString()).addOnCompleteListener((Task<Void> t) -> {
				String s = t.isSuccessful() ? "success" : "failed" + brand;
				Utilities.debug("brand", s);
			});
		}
	}

	/**
	 * Starts an unsubscribe for every previously loaded id, then subscribes to the current
	 * selection without waiting for those requests to finish; results are only logged.
	 */
	public final void unsubscribeBrandPrefs() {
		Iterator<Integer> iterator = this.oldSelectedBrandsArraylist.iterator();
		while (iterator.hasNext()) {
			final Integer topic = iterator.next();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("brand_");
			stringBuilder.append(topic);
			FirebaseMessaging.getInstance().unsubscribeFromTopic(stringBuilder.toString()).addOnCompleteListener((Task<Void> t) -> {
				String s = t.isSuccessful() ? "success" : "failed" + topic;
				Utilities.debug("unbrand", s);
			});
		}
		subscribeBrandPrefs();
	}

}
