package elnevo.interred.de.apppublishing.data.old;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * Diese Klasse definiert Objekte, die eine Anforderung auf die
 * skalierte Ausgabe eines Bildes darstellen
 */

public class BlurryImageRequestObject {

    private BitmapFactory.Options options;
    private String requestedResolution;
    /**
     * True means only the image already at hand is rescaled; false means a new request for the
     * image is needed.
     */
    private boolean scaleOnly;
    /**
     * Handler on which the caller expects the result; it is only carried here, never posted to.
     */
    private Handler handler;
    /**
     * Target size of the output image, stored as passed and never checked.
     */
    private int width, height;
    private Context applicationContext;

    /**
     * Methode liefert die Breite des auszugebenden Bildes
     * @return int
     */
    public int getWidth(){
        return width;
    }

    /**
     * Methode liefert die Hoehe des auszugebenden Bildes
     * @return int
     */
    public int getHeight(){
        return height;
    }

    /**
     * liefert informationen darueber,
     * ob ein neuer Request auf das Bild ausgeloest werden muss
     * oder ob nur eine Skalierung des gesamten Bildes erreicht werden soll
     *
     * @return Boolean
     */
    public boolean isScaleOnly(){
        return scaleOnly;
    }

    /**
     * Methode gibt den Handler zurueck
     * @return android.os.Handler
     */
    public Handler getHandler(){
        return handler;
    }

    /**
     * Methode liefert die BitmapFactory.Options fuer den aktuellen Scaleversuch zurueck
     * @return BitmapFactory.Options
     */
    public BitmapFactory.Options getOptions(){
        return options;
    }

    /**
     * Methode um die angeforderte Aufloesung wiederzuerhalten
     * @return String
     */
    public String getRequestedResolution(){
        return requestedResolution;
    }

    /**
     * Methode liefert Applikationskontext zurück
     * @return Context
     */
    public Context getApplicationContext(){
        return applicationContext;
    }

    /**
     * Ausgestalteter Konstruktor
     * @param applicationContext
     * @param handler mitgegebener Handler
     * @param requestedResolution angeforderte Aufloesung
     * @param options mitgegebene BitmapFactoryOptions
     * @param scaleOnly Boolean
     * @param width int
     * @param height int
     */
    public BlurryImageRequestObject(Context applicationContext, Handler handler, String requestedResolution,
                                    BitmapFactory.Options options,
                                    boolean scaleOnly, int width, int height){

        // All fields are set only here and have no setters, so a request cannot change after it is
        // built.
        this.requestedResolution = requestedResolution;
        this.options = options;
        this.scaleOnly = scaleOnly;
        this.handler = handler;

        this.width = width;
        this.height = height;

        // Should be the application context, so that a request kept alive does not hold on to an
        // Activity.
        this.applicationContext = applicationContext;
    }
}
