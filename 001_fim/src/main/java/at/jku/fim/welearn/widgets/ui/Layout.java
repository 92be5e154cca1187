package at.jku.fim.welearn.widgets.ui;

/**
 * A container that arranges its components; panels and windows show their contents through a layout.
 */
public interface Layout extends ComponentContainer {

}
