package elnevo.interred.de.apppublishing;

/**
 * The main screen on tablets: the same screen; the layouts and fragments choose their tablet form.
 */
public class MainContentActivityTablet extends MainContentActivity {
}
