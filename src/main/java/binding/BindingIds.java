package binding;

/**
 * Ids of the bindable variables, shared by the bindings and the mappers. Id 0 is kept for "all
 * properties", so the contact variable is 1 (the mappers' name tables list it as "contacts").
 */
public class BindingIds {
  public static final int contact = 1;
}
