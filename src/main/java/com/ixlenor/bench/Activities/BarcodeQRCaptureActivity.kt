/*
 * Shows a camera preview that decodes one barcode or QR code, wraps its text in a Play Services
 * Barcode and returns it to the caller as the activity result before closing. The scanner view is
 * found in onCreate, resumed in onResume and paused in onPause, so it scans only while the screen
 * is in front.
 */
package com.ixlenor.bench.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.barcode.Barcode
import com.ixlenor.bench.R
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * Scans one barcode or QR code with the camera and returns it as a Barcode under barcodeObject.
 */
class BarcodeQRCaptureActivity : BaseActivity() {
    lateinit var barcodeView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_capture)
        barcodeView = findViewById(R.id.barcode_scanner)
        // Asks for the camera only when it is not granted yet; decodeSingle below is set up either
        // way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        }
        // decodeSingle calls back once, for the first decoded result; raw and display values both
        // get the scanned text, and callers read it from the result extra named by barcodeObject.
        barcodeView.decodeSingle { result ->
            val barcode = Barcode()
            barcode.rawValue = result.text
            barcode.displayValue = result.text
            setResult(Activity.RESULT_OK, Intent().putExtra(barcodeObject, barcode))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    companion object {
        val barcodeObject = "Barcode"
    }
}
