package at.jku.fim.welearn.objects.statistics.util;

/**
 * This is a marker interface for statistics classes that depend on
 * the Pond charts library.
 * 
 * @see at.jku.fim.welearn.objects.statistics.StatisticsCategory
 * 
 */
public interface PondDependencyMarker {

}
