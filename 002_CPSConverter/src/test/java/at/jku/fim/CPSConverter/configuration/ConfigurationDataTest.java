/*
 * Checks that ConfigurationData writes its settings, manifests and child configurations to XML and
 * reads them back unchanged. It also checks that moving manifests with setManifest notifies
 * registered list listeners. The round trip sets values in five child configurations, serializes
 * them, parses the result into a new object and serializes again.
 */
package at.jku.fim.CPSConverter.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import at.jku.fim.CPSConverter.Roadmap.RoadmapData;
import at.jku.fim.CPSConverter.index.IndexData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * Saving and loading the settings file.
 */
public class ConfigurationDataTest {

    @Test
    public void settingsSurviveTheRoundTrip() throws Exception {
        ConfigurationData config = new ConfigurationData();
        // The ampersand and angle brackets make toXML escape the title and parse unescape it; the
        // getTitle assert below checks that the raw text comes back.
        config.setTitle("Water & <rivers>");
        config.setTemplateDir("/templates/");
        config.setOutputDir("/out/");
        config.setDefaultLanguage("de");
        config.setCheckFilesExist(false);
        config.setZipFiles(true);
        config.setZipAll(true);
        config.setAutoLoad(false);
        config.setCheckOutsideBasedir(true);
        // One manifest has a contents page and a chosen organization and the other has neither, so
        // both the present and the null case are written.
        ManifestData manifest = new ManifestData("/course/imsmanifest.xml", "/course/start.html");
        manifest.setOrganizationToRender("ORG2");
        config.addManifest(manifest);
        config.addManifest(new ManifestData("/other/imsmanifest.xml", null));
        CustomizationData custom = (CustomizationData) config.getChildConfig(CustomizationData.class);
        custom.setTitle("Welcome");
        custom.setSubtitle("to the course");
        custom.setText("Start here");
        FilteringData filter = (FilteringData) config.getChildConfig(FilteringData.class);
        filter.setFilter(true);
        filter.setSource("subjects");
        filter.setValue("water");
        CompatibilityData compat = (CompatibilityData) config.getChildConfig(CompatibilityData.class);
        compat.setCompressSubmanifests(false);
        compat.setInheritInvisibility(false);
        RoadmapData roadmap = (RoadmapData) config.getChildConfig(RoadmapData.class);
        roadmap.setAggregationLevelToRender(3);
        roadmap.setRenderVertically(false);
        roadmap.setMatchingLevelIsFinal(false);
        ((IndexData) config.getChildConfig(IndexData.class)).setCreateIndex(false);
        StringBuffer saved = new StringBuffer();
        config.toXML(saved);

        ConfigurationData loaded = new ConfigurationData();
        loaded.parse(new ByteArrayInputStream(saved.toString().getBytes("UTF-8")));

        StringBuffer again = new StringBuffer();
        loaded.toXML(again);
        // Comparing the second serialization with the first covers every saved setting at once.
        // The asserts after it check a few loaded values directly, because a value that toXML
        // never writes and parse never reads would still compare equal.
        assertEquals(saved.toString(), again.toString());
        assertEquals("Water & <rivers>", loaded.getTitle());
        assertEquals("/course/start.html", loaded.getManifest(0).getContentsPage());
        assertFalse(((CompatibilityData) loaded.getChildConfig(CompatibilityData.class)).inheritInvisibility());
        assertEquals(3, ((RoadmapData) loaded.getChildConfig(RoadmapData.class)).getAggregationLevelToRender());
    }

    @Test
    public void movingAManifestTellsTheListShowingIt() throws Exception {
        ConfigurationData config = new ConfigurationData();
        ManifestData first = new ManifestData("/a/imsmanifest.xml", null);
        ManifestData second = new ManifestData("/b/imsmanifest.xml", null);
        config.addManifest(first);
        config.addManifest(second);
        final List events = new ArrayList();
        config.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { events.add(e); }
            public void intervalRemoved(ListDataEvent e) { events.add(e); }
            public void contentsChanged(ListDataEvent e) { events.add(e); }
        });

        // what the move-down button of the main window does
        config.setManifest(0, second);
        config.setManifest(1, first);

        assertEquals(2, events.size());
        // assertSame checks identity, so the stored object must be the one passed in.
        assertSame(second, config.getManifest(0));
    }
}
