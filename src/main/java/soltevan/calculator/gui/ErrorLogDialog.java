/*
 * Shows an error log in a modal dialog, read-only, with an optional email and question, and posts
 * them as a form to a helpdesk endpoint. OK calls submit, which disables the button and starts one
 * thread that moves the progress bar toward 95%. It then builds a size-limited body and hands it
 * to a second thread, which calls submitForm and reacts to the reply text. The two threads share
 * the progress bar and a volatile stop flag. On success the bar goes to 100 and the dialog closes
 * after a second. On failure the bar resets and OK is enabled again so the user can retry.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

public class ErrorLogDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField emailTextField;
	private JTextArea errorLogTextArea;
	private JTextArea commentsTextArea;
	private JProgressBar progressBar;
	private JButton okButton;

	/**
	 * Create the dialog.
	 */
	public ErrorLogDialog(String errorLog) {
		// The dialog is modal, and its owner comes from Util.
		super(Util.getDialogOwnerAsJFrame(), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Send Error Log");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_contentPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		// Column 1 takes all extra width, and rows 0 and 2 (log and question) share extra height
		// equally. The trailing Double.MIN_VALUE entries weight the final column and row.
		gbl_contentPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblErrorLog = new JLabel("Error Log:");
			GridBagConstraints gbc_lblErrorLog = new GridBagConstraints();
			gbc_lblErrorLog.anchor = GridBagConstraints.NORTHEAST;
			gbc_lblErrorLog.insets = new Insets(0, 0, 5, 5);
			gbc_lblErrorLog.gridx = 0;
			gbc_lblErrorLog.gridy = 0;
			contentPanel.add(lblErrorLog, gbc_lblErrorLog);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 0;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				errorLogTextArea = new JTextArea(errorLog);
				errorLogTextArea.setEditable(false);
				// Disabled as well as non-editable, so the log can't be changed. submit still
				// reads it through getText.
				errorLogTextArea.setEnabled(false);
				scrollPane.setViewportView(errorLogTextArea);
			}
		}
		{
			JLabel lblEmail = new JLabel("Email [if help needed]:");
			GridBagConstraints gbc_lblEmail = new GridBagConstraints();
			gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
			gbc_lblEmail.anchor = GridBagConstraints.EAST;
			gbc_lblEmail.gridx = 0;
			gbc_lblEmail.gridy = 1;
			contentPanel.add(lblEmail, gbc_lblEmail);
		}
		{
			// The field starts with the email stored in Config.
			emailTextField = new JTextField(Config.getInstance().getEmail());
			GridBagConstraints gbc_emailTextField = new GridBagConstraints();
			gbc_emailTextField.insets = new Insets(0, 0, 5, 0);
			gbc_emailTextField.fill = GridBagConstraints.HORIZONTAL;
			gbc_emailTextField.gridx = 1;
			gbc_emailTextField.gridy = 1;
			contentPanel.add(emailTextField, gbc_emailTextField);
			emailTextField.setColumns(10);
		}
		{
			JLabel lblQuestion = new JLabel("Question [Optional]:");
			GridBagConstraints gbc_lblQuestion = new GridBagConstraints();
			gbc_lblQuestion.anchor = GridBagConstraints.NORTHEAST;
			gbc_lblQuestion.insets = new Insets(0, 0, 5, 5);
			gbc_lblQuestion.gridx = 0;
			gbc_lblQuestion.gridy = 2;
			contentPanel.add(lblQuestion, gbc_lblQuestion);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 2;
			contentPanel.add(scrollPane, gbc_scrollPane);
			{
				commentsTextArea = new JTextArea();
				scrollPane.setViewportView(commentsTextArea);
			}
		}
		{
			progressBar = new JProgressBar();
			progressBar.setStringPainted(true);
			GridBagConstraints gbc_progressBar = new GridBagConstraints();
			gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
			// The progress bar spans both columns of row 3.
			gbc_progressBar.gridwidth = 2;
			gbc_progressBar.insets = new Insets(0, 0, 0, 5);
			gbc_progressBar.gridx = 0;
			gbc_progressBar.gridy = 3;
			contentPanel.add(progressBar, gbc_progressBar);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						submit();
					}
				});
				// The button is kept in a field so submit and the sender thread can disable it and
				// enable it again.
				this.okButton = okButton;
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Set as the default button, so Enter triggers submit.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		setLocationRelativeTo(Util.getDialogOwner());
	}

	protected JTextArea getErrorLogTextArea() {
		return errorLogTextArea;
	}

	protected JTextField getEmailTextField() {
		return emailTextField;
	}

	protected JTextArea getCommentsTextArea() {
		return commentsTextArea;
	}

	protected JProgressBar getProgressBar() {
		return progressBar;
	}

	public void submit() {
		getProgressBar().setString("Sending Error Log...");
		okButton.setEnabled(false);

		// Adds 1 to the bar every 100 ms while it is below 95 and stop is unset. From 0 it reaches
		// 95 in about 9.5 seconds. It never sets 100 itself; only the success path does.
		class ProgressThread extends Thread {
			/**
			 * Volatile, so a stop set by the sender thread is seen by the loop.
			 */
			volatile boolean stop = false;

			@Override
			public void run() {
				while (!stop && getProgressBar().getValue() < 95) {
					getProgressBar().setValue(getProgressBar().getValue() + 1);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		final ProgressThread progressThread = new ProgressThread();
		progressThread.start();

		// The keys email, subject and body become the form field names.
		final Map<String, String> data = new HashMap<String, String>();
		data.put("email", getEmailTextField().getText().trim());
		data.put("subject", License.productName() + " Error");
		String comments = getCommentsTextArea().getText().trim();
		if (!comments.isEmpty()) {
			// When comments exist, the body reads "Comments:\n\n<text>\n\nError Log:\n\n<log>".
			// Empty comments add nothing.
			comments = "Comments:\n\n" + comments + "\n\nError Log:\n\n";
		}
		// Keep the log head up to the init marker, then fill the rest of the size limit with the log tail
		String errorLog = getErrorLogTextArea().getText().trim();
		// If the marker is missing, the head is empty and only the tail is sent. Otherwise the
		// head runs one character past the marker, capped at the log length.
		int limitEndIndex = errorLog.indexOf("Initiatialization done.");
		if (limitEndIndex == -1) {
			errorLog = "";
		} else {
			errorLog = errorLog.substring(0,
					Math.min(errorLog.length(), limitEndIndex + "Initiatialization done.".length() + 1));
		}
		// Example: a 20000-character log whose head is 1001 characters, and no comments, gives
		// limit 9239. The tail starts at max(1001, 20000-9239) = 10761, so the body is 10240
		// characters. For a 3000-character log the tail starts at 1001, which appends the rest
		// with no overlap. A limit of 0 or less sends only the head.
		int limit = 10 * 1024 - errorLog.length() - comments.length();
		if (limit > 0) {
			String logString = getErrorLogTextArea().getText().trim();
			errorLog += logString.substring(Math.max(errorLog.length(), logString.length() - limit));
		}
		data.put("body", comments + errorLog);
		// The HTTP call runs on its own thread, so submit returns without waiting for the server.
		new Thread() {
			@Override
			public void run() {
				try {
					String retmsg = submitForm("http://www.helpdesk.example/scripts/formmail/formmail.asp", data);
					// Success depends only on the reply containing this marker text. Any other
					// reply counts as a failure.
					if (retmsg.indexOf("helpdesk success.") == -1) {
						getProgressBar().setString("Failed!");
						progressThread.stop = true;
						// A reply that is an HTML page is replaced by a generic connection message
						// instead of showing raw markup.
						if (retmsg.startsWith("<html")) {
							retmsg = "Could not establish internet connection to server!";
						}
						JOptionPane.showMessageDialog(ErrorLogDialog.this,
								"The following error occured when sending log:\n\n" + retmsg
										+ "\n\nPlease email this problem to support@helpdesk.example", "Error",
								JOptionPane.ERROR_MESSAGE);
						getProgressBar().setString("");
						getProgressBar().setValue(0);
						okButton.setEnabled(true);
					} else {
						getProgressBar().setValue(100);
						getProgressBar().setString("Successfull");
						try {
							// The pause keeps "Successfull" visible for a second before the dialog
							// is disposed.
							Thread.sleep(1000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						dispose();
					}
				} catch (final Exception e) {
					e.printStackTrace();
					progressThread.stop = true;
					JOptionPane.showMessageDialog(ErrorLogDialog.this,
							"The following error occured when sending log:\n\n" + e.toString()
									+ "\n\nPlease email this problem to support@helpdesk.example", "Error",
							JOptionPane.ERROR_MESSAGE);
					getProgressBar().setString("");
					getProgressBar().setValue(0);
					okButton.setEnabled(true);
				}
			}
		}.start();
	}

	/**
	 * Sends the map as an application/x-www-form-urlencoded POST and returns the trimmed reply.
	 * Field order follows HashMap iteration, so it is not fixed. writeBytes keeps only the low
	 * byte of each char, which is enough here because the encoded content is ASCII.
	 */
	public String submitForm(String urlString, Map<String, String> data) throws Exception {
		URL url = new URL(urlString);

		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setDoInput(true);

		DataOutputStream dstream = new DataOutputStream(http.getOutputStream());

		String content = "";
		int i = 0;
		for (String key : data.keySet()) {
			// Puts "&" before every pair except the first. Values are UTF-8 URL-encoded but keys
			// are not, so {email=a b} becomes "email=a+b".
			if (i != 0) {
				content = content + "&";
			}
			content = content + key + "=" + URLEncoder.encode(data.get(key), "UTF-8");
			i++;
		}

		dstream.writeBytes(content);

		dstream.flush();
		dstream.close();

		BufferedReader br;
		br = new BufferedReader(new InputStreamReader(http.getInputStream()));
		String alltext = "", line = "";
		// Lines are joined without separators, so a multi-line reply becomes one string. The
		// indexOf check in submit still works on it.
		while ((line = br.readLine()) != null) {
			alltext += line;
		}
		br.close();
		System.out.println("Error Log Server Reply: " + alltext.trim());

		return alltext.trim();
	}

}
