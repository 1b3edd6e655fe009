/*
 * Shows saved places in a RecyclerView and applies a chosen one to another screen. Each row shows
 * the name, the coordinates to one decimal and a note button when the note is not empty. Tapping a
 * card writes the coordinates into the static fields of the screen named by
 * LoadsavedlayoutActivity.activityName and into two SharedPreferences editors. It then refreshes
 * the path-data texts or the map and finishes the hosting Activity. The delete button confirms,
 * then removes the place from the database and the list; the edit button opens
 * SavelocationActivity with its data.
 */
package app.sunmoon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlelin.sunmoonpositioncalender.Activities.LoadsavedlayoutActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SavelocationActivity;
import com.zenlelin.sunmoonpositioncalender.R;
import model.LocationItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import helpers.TimezoneHelper;

public class SavedLocationAdapter extends RecyclerView.Adapter<SavedLocationAdapter.LocationViewHolder> {

    /**
     * Must be an Activity: a card tap casts it to finish the list screen; it also creates the
     * dialogs and starts the edit screen.
     */
    private final Context context;
    /**
     * Raw list whose elements are cast to LocationItem when bound, so any other element type
     * throws ClassCastException.
     */
    private ArrayList items;

    public SavedLocationAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Finds each row's views once when the row is inflated, so binding only sets text, visibility
     * and listeners.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView latLngText;
        ImageView deleteButton,noteButton;
        CardView cardView;
        ImageView editButton;
        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.locationnamervitemtxt);
            latLngText = itemView.findViewById(R.id.latlogrvitemtxt);
            deleteButton=itemView.findViewById(R.id.deletebtnloadsaveimg);
            cardView=itemView.findViewById(R.id.cardviewlocationload);
            editButton=itemView.findViewById(R.id.editbtnloadsaveimg);
            noteButton=itemView.findViewById(R.id.notebtnloadsaveimg);
        }
    }

    @NonNull
    @Override
    public SavedLocationAdapter.LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets layout params be built for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_rv_item, parent, false);
        return new SavedLocationAdapter.LocationViewHolder(view);
    }

    private static void dismissDialog(Dialog dialog, View v ){

        dialog.dismiss();
    }
    private void showNoteDialog(LocationItem item, View view)
    {

        Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);      // to make the dialog box without dialog title
        // A transparent window background leaves only the noteshow layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must follow requestWindowFeature, which Android rejects once content is set.
        dialog.setContentView(R.layout.noteshow_layout);
        Button okButton=dialog.findViewById(R.id.okbtnnote);
        okButton.setOnClickListener(v -> dismissDialog(dialog,v));
        TextView headtext=dialog.findViewById(R.id.noteheadtxt);
        headtext.setText("Note");
        TextView notetext=dialog.findViewById(R.id.notetxt);
        notetext.setText(item.getNote());

        // A dim amount of 0.98 darkens the screen behind the dialog almost fully.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.98F; // dim amount
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();



    }
    private void deleteLocation(LocationItem item, int position,DialogInterface dialog, int which){

        dialog.cancel();
        // deleteLocation is given the item's latitude string, not a list position.
        LoadsavedlayoutActivity.database.deleteLocation(item.getLatitude());
        items.remove(position);
        // A full rebind is needed because every row's delete listener captured its position when
        // bound. Example: deleting row 1 of 3 makes the old row 2 rebind as position 1.
        notifyDataSetChanged();
        Toast.makeText(context.getApplicationContext(), "Deleted the location", Toast.LENGTH_SHORT).show();
        // The list and the empty-state text swap, so only one of them shows.
        if(!items.isEmpty())
        {
            LoadsavedlayoutActivity.locationRecycler.setVisibility(View.VISIBLE);
            LoadsavedlayoutActivity.noLocationText.setVisibility(View.GONE);
        }
        else
        {
            LoadsavedlayoutActivity.locationRecycler.setVisibility(View.GONE);
            LoadsavedlayoutActivity.noLocationText.setVisibility(View.VISIBLE);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which){
        dialog.cancel();
    }
    private void confirmDelete(LocationItem item, int position, View view)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DimAlertDialog);
        builder.setMessage("Are you sure you want to delete this location ?");
        // Back or a touch outside closes the dialog without deleting; only Yes calls
        // deleteLocation.
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", (dialog, which) -> deleteLocation(item,position,dialog,which));
        builder.setNegativeButton("No", (dialog, which) ->

                cancelDialog(dialog,which)

        );

        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Coordinates arrive as strings and are parsed here, so a non-numeric value throws
     * NumberFormatException before the activity starts. The time zone is the saved place's own,
     * found from its coordinates.
     */
    private void openEditLocation(String latitude,String longitude,LocationItem item,View view) {


        Intent intent=new Intent(context, SavelocationActivity.class);
        // Marks the caller with the value loadsavelocation for SavelocationActivity.
        intent.putExtra("activity","loadsavelocation");
        intent.putExtra("latitude",Double.parseDouble(latitude));
        intent.putExtra("longitude",Double.parseDouble(longitude));
        // TimeZone.getTimeZone falls back to GMT for an id it does not know, so the extras always
        // hold some zone; getDisplayName gives the long name in the default locale.
        TimeZone timeZone = TimeZone.getTimeZone(TimezoneHelper.getTimezoneId(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        intent.putExtra("timezoneid", timeZone.getID());
        intent.putExtra("timezonename", timeZone.getDisplayName());
        intent.putExtra("locationname",item.getLocationName());
        intent.putExtra("note",item.getNote());
        context.startActivity(intent);

    }
    @Override
    public void onBindViewHolder(@NonNull SavedLocationAdapter.LocationViewHolder holder, int position) {

        LocationItem item = (LocationItem) items.get(position);
        holder.nameText.setText(item.getLocationName());

         String latitude = item.getLatitude();
         String longitude = item.getLongitude();
        // Example: latitude "12.345" shows as 12.3; a string that is not a number throws here
        // while binding.
        String latitudeString = String.format("%.1f", Double.parseDouble(latitude));
        String longitudeString = String.format("%.1f", Double.parseDouble(longitude));
        holder.latLngText.setText(latitudeString+"'N,"+longitudeString+"'E");
        // The note button shows only for a non-empty note.
        if(item.getNote().equals(""))
        {
            holder.noteButton.setVisibility(View.GONE);
        }
        else
        {
            holder.noteButton.setVisibility(View.VISIBLE);
        }
       // Listeners are set on every bind, replacing those left on a recycled row, and they capture
       // this row's item and position.
       holder.noteButton.setOnClickListener(v -> showNoteDialog(item,v));
      holder.cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              // activityName picks the screen the list was opened for; any value other than
              // pathdata or mapdata returns without finishing.
              if(LoadsavedlayoutActivity.activityName.equals("pathdata")) {

                  PathdataActivity.locationContentLayout.setVisibility(View.VISIBLE);
                  PathdataActivity.locationNoteText.setVisibility(View.GONE);

                  // Both preference editors get the same point: latLongEditor with apply, which
                  // writes in the background, and latLongMapEditor with commit, which writes
                  // before returning.
                  PathdataActivity.latitude = Double.parseDouble(latitude);
                  PathdataActivity.longitude = Double.parseDouble(longitude);


                 LoadsavedlayoutActivity.latLongEditor.putFloat("latitude", (float)Double.parseDouble(latitude));
                 LoadsavedlayoutActivity.latLongEditor.putFloat("longitude", (float)Double.parseDouble(longitude));
                 LoadsavedlayoutActivity.latLongEditor.apply();

                 LoadsavedlayoutActivity.latLongMapEditor.putFloat("latitude", (float)Double.parseDouble(latitude));
                 LoadsavedlayoutActivity.latLongMapEditor.putFloat("longitude", (float)Double.parseDouble(longitude));
                 LoadsavedlayoutActivity.latLongMapEditor.commit();

                 // Same one-decimal format as the row text.
                 String latitudeString = String.format("%.1f", PathdataActivity.latitude);
                 String longitudeString = String.format("%.1f", PathdataActivity.longitude);
                  PathdataActivity.latLongText.setText(latitudeString + "'N," + longitudeString + "'E");
                  try {
                      // Only the first address is used, and the state falls back from locality to
                      // sub-admin area to admin area. An empty result makes get(0) throw, and the
                      // catch leaves country and state as they were.
                      PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(PathdataActivity.latitude, PathdataActivity.longitude, 1);
                     String countryName = PathdataActivity.addresses.get(0).getCountryName();
                      String stateName = PathdataActivity.addresses.get(0).getLocality();
                     if (stateName == null) {
                          stateName = PathdataActivity.addresses.get(0).getSubAdminArea();
                          if (stateName == null) {
                             stateName = PathdataActivity.addresses.get(0).getAdminArea();
                          }

                     }
                     PathdataActivity.countryText.setText(countryName);
                      PathdataActivity.stateText.setText(stateName + " ");
                     } catch (Exception e) {
                         e.printStackTrace();
                         Log.d("sunrisenotcall", e.getMessage());
                     }
                 // With the new coordinates in place, every path-data text is recomputed.
                 // updateGoldenHourText is wrapped alone, so a ParseException there does not stop
                 // the calls after it.
                 PathdataActivity.updateSunriseAndDeclination();
                 PathdataActivity.updateAstronomicalStartText();
                  PathdataActivity.updateNauticalStartText();
                  PathdataActivity.updateCivilStartText();
                  PathdataActivity.updateSunsetText();
                  PathdataActivity.updateCivilEndText();
                  PathdataActivity.updateNauticalEndText();
                  PathdataActivity.updateAstronomicalEndText();
                  try {
                      PathdataActivity.updateGoldenHourText();
                  } catch (ParseException e) {
                      e.printStackTrace();
                  }
                  PathdataActivity.updateSolarNoonText();
                  PathdataActivity.updateDayLength();
                  PathdataActivity.updateSunAndMoonTimes();
              } else if(LoadsavedlayoutActivity.activityName.equals("mapdata")) {
                 // A MapDataActivity made with new is used only to call its map methods; the views
                 // come from its static fields.
                 MapDataActivity mapActivity=new MapDataActivity();
                 MapDataActivity.mapContainer.setVisibility(View.VISIBLE);
                 MapDataActivity.mapTitleText.setVisibility(View.VISIBLE);
                 MapDataActivity.mapLegendView.setVisibility(View.VISIBLE);
                 MapDataActivity.mapPlaceholder.setVisibility(View.GONE);
                  // Only in the most-viewed mode is the map editor fetched again from
                  // MapDataActivity.mapPrefs and both stores updated.
                  if(MapDataActivity.radioSelection.equals("showmostviewlocationradio"))
                  {
                      LoadsavedlayoutActivity.latLongMapEditor = MapDataActivity.mapPrefs.edit();
                      LoadsavedlayoutActivity.latLongMapEditor.putFloat("latitude", (float)Double.parseDouble(latitude));
                      LoadsavedlayoutActivity.latLongMapEditor.putFloat("longitude", (float)Double.parseDouble(longitude));
                      LoadsavedlayoutActivity.latLongMapEditor.commit();

                      LoadsavedlayoutActivity.latLongEditor.putFloat("latitude", (float)Double.parseDouble(latitude));
                      LoadsavedlayoutActivity.latLongEditor.putFloat("longitude", (float)Double.parseDouble(longitude));
                      LoadsavedlayoutActivity.latLongEditor.apply();
                 }

                  // The map is moved only for the current-location and most-viewed modes; other
                  // modes just show the map views and update the country.
                  if(MapDataActivity.radioSelection.equals("showcurrentlocationradio")||MapDataActivity.radioSelection.equals("showmostviewlocationradio"))
                  {
                      MapDataActivity.mapLatitude=Double.parseDouble(latitude);
                      MapDataActivity.mapLongitude=Double.parseDouble(longitude);
                      mapActivity.updateMapLocation();
                      mapActivity.updateMapMarker();
                      mapActivity.refreshMap();



                  }
                  // No address (or a failing lookup) leaves the country text as it was.
                  try {
                      MapDataActivity.addresses=new Geocoder(context,Locale.getDefault()).getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                      String countryName=MapDataActivity.addresses.get(0).getCountryName();
                      MapDataActivity.countryNameText.setText(countryName);

                  } catch (Exception e) {
                      e.printStackTrace();
                  }

              } else {
                  return;
              }
              // Reached for either known screen, closing the list Activity once the chosen screen
              // is updated.
              Activity activity = (Activity) context;

             activity.finish();


          }
      });
      // position is the one captured at this bind; deleteLocation relies on the rebind after each
      // removal to keep it current.
      holder.deleteButton.setOnClickListener(v -> confirmDelete(item,position,v));
      // The coordinate strings are passed unparsed; openEditLocation parses them.
      holder.editButton.setOnClickListener(v -> openEditLocation(latitude,longitude,item,v));

     }

    /**
     * items must not be null. Only the empty-state text is toggled here, not the list view, before
     * all rows are rebound.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        if(!items.isEmpty())
        {
            LoadsavedlayoutActivity.noLocationText.setVisibility(View.GONE);
        }
        else
        {
            LoadsavedlayoutActivity.noLocationText.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
