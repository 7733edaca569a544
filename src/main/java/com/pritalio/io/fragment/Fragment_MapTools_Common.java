/*
 * Hosts two floating buttons over the map. One centres the map on the GPS fix, and the other opens
 * a right-side drawer that holds the base-map picker fragment. The host passes the drawer layout's
 * id and the drawer content container's id as arguments. onViewCreated reads those ids, finds the
 * drawer in the activity and tints both icons white, and onActivityCreated then attaches the
 * shared click listener. One picker instance is created per view and reused each time the drawer
 * opens.
 */
package com.pritalio.io.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.R;
import com.pritalio.io.map.MapHelper;

public class Fragment_MapTools_Common extends Fragment {
    private FloatingActionButton fab_layer;
    private FloatingActionButton fab_location;
    public Fragment_Drawer_Layer fragment_Drawer_Layer;
    private DrawerLayout drawerLayout;

    private MapCommonToolLister lister=null;

    private int fragment_drawer_content_ID;
    private int drawerLayoutID;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Fragment_MapTools_Common(){
    }
    public Fragment_MapTools_Common(MapCommonToolLister listener){
        lister=listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maptools_common, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must be non-null and should carry both ids; a missing key reads as 0,
        // which matches no view.
        drawerLayoutID = getArguments().getInt("DrawerLayoutID");
        fragment_drawer_content_ID = getArguments().getInt("fragment_drawer_content_ID");
        drawerLayout = (DrawerLayout) getActivity().findViewById(drawerLayoutID);

        // A new picker is created each time the view is created, so the isAdded check in the click
        // handler applies only to this instance.
        fragment_Drawer_Layer = new Fragment_Drawer_Layer();

        fab_layer= (FloatingActionButton) view.findViewById(R.id.fab_layer);
        fab_location= (FloatingActionButton) view.findViewById(R.id.fab_location);

        // The icons are loaded as compat vectors and tinted white before they are set; vdc is
        // reused for the second icon.
        VectorDrawableCompat vdc = VectorDrawableCompat.create(getResources(),R.drawable.ic_layers, getActivity().getTheme());
        vdc.setTint(getResources().getColor(R.color.vw_color_White));
        fab_layer.setImageDrawable(vdc);

        vdc = VectorDrawableCompat.create(getResources(),R.drawable.ic_crosshairs_gps, getActivity().getTheme());
        vdc.setTint(getResources().getColor(R.color.vw_color_White));
        fab_location.setImageDrawable(vdc);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fab_layer.setOnClickListener(clickListener);
        fab_location.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener(){
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_location:
                    // locateToGPS returns false when there is no fix; in that case the only
                    // visible result is a short toast.
                    if (MapHelper.getInstance().locateToGPS()==false) {
                        Toast.makeText(getActivity(), R.string.gps_no_signal, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fab_layer:

                    // The fragment transaction is deferred to the drawer's next pre-draw pass,
                    // which follows the openDrawer request below; the listener removes itself
                    // first so it runs only once per click.
                    drawerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            drawerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                            // On later opens the picker is already attached, so its onResume is
                            // called directly to re-check the current base map and it is shown. On
                            // the first open, replace puts it into the drawer container, removing
                            // whatever fragment was there.
                            if(fragment_Drawer_Layer.isAdded())
                            {
                                fragment_Drawer_Layer.onResume();
                                fragmentTransaction.show(fragment_Drawer_Layer);
                            }
                            else {fragmentTransaction.replace(fragment_drawer_content_ID,fragment_Drawer_Layer);}
                            fragmentTransaction.commit();

                            // Returning false cancels this one draw pass; the next pass draws with
                            // the committed transaction in place.
                            return false;
                        }
                    });
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    break;
            }
        }
    };

    public interface MapCommonToolLister {
        void setCusFabInfo(int viewId);
        void CusFabFunction();
    }
}
