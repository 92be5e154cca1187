package at.jku.fim.welearn.system.object;

// Marker interface
public interface Memento {
}
