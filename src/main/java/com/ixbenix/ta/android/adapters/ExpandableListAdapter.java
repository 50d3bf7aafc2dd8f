/*
 * Builds an expandable list whose groups are the header strings handed in and whose children are
 * read on demand from the shared CurrentFavouriteLists singleton. Each header is matched
 * case-insensitively against MainActivity constants to pick a source list: saved destinations,
 * saved routes, recent searches, or one community favourites list that four different headers all
 * read from. getChildrenCount, getChild and getChildView each repeat the same matching, so a new
 * header has to be added to all three to keep counts, items and rows in step. Nothing is copied
 * into the adapter, so changes to the singleton's lists appear whenever the list view asks again,
 * such as after notifyDataSetChanged.
 */
package com.ixbenix.ta.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.json.DestinationProfile;
import com.ixbenix.ta.android.json.Profile;
import com.ixbenix.ta.android.json.RouteProfile;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Typed as Context but always set from an Activity; getChildView casts it back to Activity to
     * get the layout inflater, so passing anything else would fail there.
     */
    private Context activity;
    /**
     * Held by reference; group positions, group ids and header text all come straight from this
     * list's indices.
     */
    private ArrayList<String> listDataHeader; // header titles

    public ExpandableListAdapter(Activity activity, ArrayList<String> listDataHeader) {
        this.activity = activity;
        this.listDataHeader = listDataHeader;
    }

    /**
     * Returns the element at childPosititon from the list chosen by the header. The four
     * community-style headers share one list, so the same position returns the same object under
     * any of them. An unknown header gives null, and a position past the list's end throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_DESTINATIONS)) {
            return CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(childPosititon);
        }
        else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_ROUTES)) {
            return CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(childPosititon);
        }
        else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES) || 
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_VENUES) ||
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAR_POOL_LOTS) ||
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAA_STORES)) {  
        	return CurrentFavouriteLists.getInstance().getCommunityFavourites().get(childPosititon);        	
        }
        else if(listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.RECENT)) {
        	return CurrentFavouriteLists.getInstance().getRecentSearches().get(childPosititon);
        }
        else {
        	return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        // Child ids are just positions; hasStableIds returns false, so ids do not identify items
        // across data changes.
        return childPosititon;
    }

    /**
     * Reuses convertView and its ProfileHolder when given, then fills the single name field from
     * the list the header selects.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, 
    		View convertView, ViewGroup parent) {
        ProfileHolder holder = null;
        Profile profile = null;
        View row = convertView;

        // A new row is inflated only when there is nothing to recycle; attachToRoot is false
        // because the list view adds the row itself.
        if (row == null) {
            LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
            row = inflater.inflate(R.layout.listview_item, parent, false);

            holder = new ProfileHolder();
            holder.name = (TextView) row.findViewById(R.id.tv_name);
            row.setTag(holder);
        } else {
            holder = (ProfileHolder) row.getTag();
        }

        
        // Only the group index is checked; the child index is trusted to lie below
        // getChildrenCount for the same group.
        if (groupPosition < listDataHeader.size())
        {
            if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_DESTINATIONS)) {
                DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getFavouriteDestinations().get(childPosition);
                holder.name.setText(destinationProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_ROUTES)) {
                RouteProfile routeProfile = CurrentFavouriteLists.getInstance().getFavouriteRoutes().get(childPosition);
            	holder.name.setText(routeProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES)) {
            	DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(childPosition);            	
            	holder.name.setText(destinationProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_VENUES)) {
            	DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(childPosition);            	
            	holder.name.setText(destinationProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAR_POOL_LOTS)) {
            	DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(childPosition);            	
            	holder.name.setText(destinationProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAA_STORES)) {
            	DestinationProfile destinationProfile = CurrentFavouriteLists.getInstance().getCommunityFavourites().get(childPosition);            	
            	holder.name.setText(destinationProfile.toString());
            }
            else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.RECENT)) {            	
            	// Recent searches hold both kinds of Profile, so the entry is tested with
            	// instanceof before the cast; both kinds show their toString.
            	profile = CurrentFavouriteLists.getInstance().getRecentSearches().get(childPosition);
            	if(profile instanceof DestinationProfile){
            		DestinationProfile destinationProfile = (DestinationProfile) profile;
            		holder.name.setText(destinationProfile.toString());
            	}else if (profile instanceof RouteProfile){
            		RouteProfile routeProfile = (RouteProfile) profile;
            		holder.name.setText(routeProfile.toString());
            	}
            }
        }

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same header matching as getChild; any header that matches none of the constants has no
        // children.
        if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_DESTINATIONS)) {
            return CurrentFavouriteLists.getInstance().getFavouriteDestinations().size();
        }
        else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_SAVED_ROUTES)) {
            return CurrentFavouriteLists.getInstance().getFavouriteRoutes().size();
        }
        else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_COMMUNITY_FAVOURITES) || 
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_MAPPING_VENUES) ||
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAR_POOL_LOTS) ||
        		listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.MENU_CAA_STORES))
        	return CurrentFavouriteLists.getInstance().getCommunityFavourites().size();
        else if (listDataHeader.get(groupPosition).equalsIgnoreCase(MainActivity.RECENT)) {
            // Recent searches are capped at ten rows: 14 stored entries give 10, 7 give 7, so
            // older entries past the tenth are never requested.
            return CurrentFavouriteLists.getInstance().getRecentSearches().size() > 10 ? 10 : CurrentFavouriteLists.getInstance().getRecentSearches().size();
        }
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates the header row when nothing is recycled, then applies the optional font, picks the
     * icon and sets the title.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, 
    		View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listview_header, null);
        }
    
        TextView headerText = (TextView) convertView.findViewById(R.id.tv_header);
		// An empty CustomHeaderFont setting keeps the layout's own typeface; any other value is
		// passed to Utilities.getTypeFace.
		if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty())
			headerText.setTypeface(Utilities.getTypeFace(activity, 
					TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		ImageView headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
        // The recent group gets its own icon and every other header gets the saved icon, including
        // the community-style groups.
        if(headerTitle.equalsIgnoreCase(MainActivity.RECENT)) {
        	headerImage.setImageResource(R.drawable.ic_recent);
        }else{
        	headerImage.setImageResource(R.drawable.ic_saved);
        }
        headerText.setText(headerTitle);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, whatever its group.
        return true;
    }

    /**
     * Caches the row's name TextView so recycled rows skip findViewById.
     */
    class ProfileHolder {
        TextView name;
    }
}
