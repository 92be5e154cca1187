package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.UploadStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A component that receives a file the user sends. The file arrives as an {@link UploadStream} under the parameter
 * <code>wWdg_&lt;id&gt;</code>; the upload stores it in the uploads directory of the application (else in the
 * temporary directory), hands it to its {@link FileReceiver} and then tells its {@link FinishedListener}s.
 */
public class Upload extends AbstractComponent {

	private static final Method UPLOAD_FINISHED_METHOD;

	static {
		try {
			UPLOAD_FINISHED_METHOD = FinishedListener.class.getDeclaredMethod("uploadFinished",
					new Class[] { FinishedEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private FileReceiver receiver;

	public Upload(String caption, FileReceiver receiver) {
		setCaption(caption);
		this.receiver = receiver;
	}

	public String getComponentType() {
		return "upload";
	}

	public void addListener(FinishedListener listener) {
		addListener(FinishedEvent.class, listener, UPLOAD_FINISHED_METHOD);
	}

	/**
	 * Stores a sent file, hands it to the receiver and tells the listeners; a request without a file is ignored.
	 */
	public void handleParameters(Map parameters) {
		Object value = parameters.get("wWdg_" + getID().toStringForm());
		if (!(value instanceof UploadStream) || isReadOnly()) {
			return;
		}
		UploadStream upload = (UploadStream) value;
		try {
			File directory = getApplication() == null ? null : getApplication().getUploadsDirectory();
			if (directory != null) {
				directory.mkdirs();
			}
			// the stored file keeps the extension of the sent one, which exports and handlers go by
			String name = upload.getContentName() == null ? "" : upload.getContentName();
			File file = File.createTempFile("upload", name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "", directory);
			InputStream in = upload.getStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			receiver.receiveUpload(upload.getContentName(), file.getName(), upload.getContentType(), file);
		} catch (IOException e) {
			throw new RuntimeException("The uploaded file " + upload.getContentName() + " cannot be stored", e);
		}
		fireEvent(new FinishedEvent(this));
	}

	/**
	 * Takes the files an upload receives.
	 */
	public interface FileReceiver {

		/**
		 * Called with each received file.
		 *
		 * @param originalName
		 *            the name of the file on the sender's side
		 * @param systemName
		 *            the name under which the file is stored
		 * @param mimeType
		 *            the MIME type the browser sent
		 * @param file
		 *            the stored file
		 */
		public void receiveUpload(String originalName, String systemName, String mimeType, File file)
				throws IOException;
	}

	/**
	 * The event sent when a received file has been handed to the receiver.
	 */
	public static class FinishedEvent extends Component.Event {

		public FinishedEvent(Component source) {
			super(source);
		}
	}

	/**
	 * Told when an upload has finished.
	 */
	public interface FinishedListener {

		public void uploadFinished(FinishedEvent event);
	}

}
