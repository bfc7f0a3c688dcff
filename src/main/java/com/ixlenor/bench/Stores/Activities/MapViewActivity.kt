/*
 * Takes a store's coordinates, name and location from the launching intent and uses the name as
 * the screen title. Once the map fragment hands over its map asynchronously, the activity adds one
 * marker at that point and jumps the camera to it. Pressing the Up arrow closes the screen.
 */
package com.ixlenor.bench.Stores.Activities

import android.os.Bundle
import android.view.MenuItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlenor.bench.Activities.BaseActivity
import com.ixlenor.bench.R

/**
 * One store on a map: a marker at the "latitude"/"longitude" extras, titled with "name" and
 * "location", the camera centred on it.
 */
class MapViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)

        // A missing coordinate falls back to 0.0, so an intent without coordinates puts the marker
        // at latitude 0, longitude 0 instead of failing.
        val position = LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0))
        val name = intent.getStringExtra("name")
        val location = intent.getStringExtra("location")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = name

        val mapFragment = supportFragmentManager.findFragmentById(R.id.store_map) as SupportMapFragment
        // The callback runs only once the map is ready, so the marker and camera calls must stay
        // inside it. It captures position, name and location from onCreate.
        mapFragment.getMapAsync { googleMap ->
            googleMap.addMarker(MarkerOptions().position(position).title(name).snippet(location))
            // Zoom 16 is a close street-level view, and moveCamera jumps there without animating.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the Up arrow enabled above. Finishing returns to whichever screen
        // launched this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
