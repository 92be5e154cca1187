package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.StreamResource;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;

/**
 * A JFreeChart shown as a PNG image of the chart's width and height, with the image map of its entities. The zoom
 * controls of the renderer send "larger", "smaller", "larger_x", "smaller_x", "larger_y" or "smaller_y" in
 * <code>wWdg_&lt;id&gt;_action</code>; the chart changes its size by {@link #ZOOM_FACTOR} and tells its
 * {@link SizeChangedListener}s.
 */
public class Chart extends AbstractComponent {

	/**
	 * The factor by which one zoom step changes the size.
	 */
	public static final double ZOOM_FACTOR = 1.25;

	private static final Method SIZE_CHANGED_METHOD;

	static {
		try {
			SIZE_CHANGED_METHOD = SizeChangedListener.class.getDeclaredMethod("sizeChangedInforming",
					new Class[] { SizeChangedEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private JFreeChart chart;

	private int width = 500;

	private int height = 300;

	/**
	 * The image map of the last drawn image.
	 */
	private String imageMap = "";

	/**
	 * The last drawn image, and the resource that serves it.
	 */
	private byte[] image;
	private StreamResource imageResource;

	/**
	 * Counts the drawn images, so each gets a name of its own and the browser takes no stale one from its cache.
	 */
	private int imageCount = 0;

	public Chart(String caption, JFreeChart chart) {
		setCaption(caption);
		this.chart = chart;
	}

	public String getComponentType() {
		return "chart";
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		requestRepaint();
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		requestRepaint();
	}

	/**
	 * Draws the chart in its size and returns the image, served by the application; the image map is made with it.
	 * Without an application there is no image.
	 */
	public Resource getImage() {
		Application application = getApplication() != null ? getApplication() : CommandManager.application();
		if (application == null || chart == null) {
			return null;
		}
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ChartUtilities.writeChartAsPNG(out, chart, width, height, info);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		imageMap = ChartUtilities.getImageMap(getImageMapName(), info);
		image = out.toByteArray();
		imageCount++;
		if (imageResource == null || imageResource.getApplication() != application) {
			imageResource = new StreamResource(new StreamResource.StreamSource() {
				public InputStream getStream() {
					return new ByteArrayInputStream(image);
				}
			}, null, application) {
				public String getFilename() {
					return "chart" + getID().toStringForm() + "_" + imageCount + ".png";
				}

				public String getMIMEType() {
					return "image/png";
				}
			};
		}
		return imageResource;
	}

	/**
	 * Returns the HTML image map of the image {@link #getImage()} drew last.
	 */
	public String getImageMap() {
		return imageMap;
	}

	public String getImageMapName() {
		return "map" + getID().toStringForm();
	}

	public void addListener(SizeChangedListener listener) {
		addListener(SizeChangedEvent.class, listener, SIZE_CHANGED_METHOD);
	}

	/**
	 * Zooms by the sent action.
	 */
	public void handleParameters(Map parameters) {
		String action = getParameter(parameters, "wWdg_" + getID().toStringForm() + ComponentConstants.MONIKER_ACTION);
		if (action == null) {
			return;
		}
		double factor = action.startsWith("larger") ? ZOOM_FACTOR : action.startsWith("smaller") ? 1 / ZOOM_FACTOR : 0;
		if (factor == 0) {
			return;
		}
		boolean x = !action.endsWith("_y");
		boolean y = !action.endsWith("_x");
		if (x) {
			setWidth((int) Math.round(width * factor));
		}
		if (y) {
			setHeight((int) Math.round(height * factor));
		}
		fireEvent(new SizeChangedEvent(this, x, y));
	}

	/**
	 * The event sent when the user has changed the size of the chart.
	 */
	public static class SizeChangedEvent extends Component.Event {

		private boolean widthChanged;

		private boolean heightChanged;

		public SizeChangedEvent(Component source, boolean widthChanged, boolean heightChanged) {
			super(source);
			this.widthChanged = widthChanged;
			this.heightChanged = heightChanged;
		}

		public boolean isWidthChanged() {
			return widthChanged;
		}

		public boolean isHeightChanged() {
			return heightChanged;
		}

		public int getNewWidth() {
			return ((Chart) getSource()).getWidth();
		}

		public int getNewHeigth() {
			return ((Chart) getSource()).getHeight();
		}
	}

	/**
	 * Told when the user has changed the size of the chart.
	 */
	public interface SizeChangedListener {

		public void sizeChangedInforming(SizeChangedEvent event);
	}

}
