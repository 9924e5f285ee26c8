package brilato.hlpr.gui.icons;

/**
 * Klasa posiada informacje z jakich plikow bedziemy uzywali grafiki danego
 * typu, i inne dane specyficzne dla kazdego elementu okna.
 *
 *
 */
public class Icons {
    /**
     * No default is given, so this stays null until something assigns it.
     */
    public String hesitant;
    public String modify_preferences;	// modyfikacja preferencji
}
