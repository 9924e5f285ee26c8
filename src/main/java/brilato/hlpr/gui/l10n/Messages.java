package brilato.hlpr.gui.l10n;

/**
 * Plik z wartościami tłumaczonymi do jązyków odpowiednich.
 *
 *
 */

public class Messages {
    /**
     * Every field is public with no initial value, so any text not filled in for a language stays
     * null.
     */
    public String font;                         // napis "czcionka"
    public String font_hlpr;                    // napis "czcionka hlpr"
    public String configure_hlpr;               // napis "konfiguruj hlpr"
    public String configure_hlpr_description;   // napis "..." opisujacy zmiane konfiguracji hlpr
    public String set_preferences;          	// opis mozliwosci ustawiania preferencji konfiguracji
    public String set_hesitant_preferences;     // opis ustawiania preferencji na logike hesitant
    
    public String binary;                       // funkcja binarna
    public String and;
    public String between;
    
	public String button_ok;                    // napis "zatwierdz"
    public String button_apply;                 // napis "zastosuj"
    public String button_cancel;                // napis "anuluj"
	public String button_restore; 			   	// napis przycisku powrotu do ustawien domyslnych
    	
    /**
     * These two hold failure texts for clearing and for flushing preferences.
     */
    public String preferences_x_clear_fail;
    public String preferences_x_flush_fail;
    public String command_executed;

	public String aggregate_hlpr_function;     // Agregacja
	public String random_hlpr_function;
	public String complete_hlpr_function;
	public String primary;

	public String save;
	public String remove;
	public String composite;
	
	public String unary;

}
