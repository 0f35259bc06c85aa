/*
 * Modal dialog that collects free-text feedback and an optional email address, prefilled from
 * Config, and posts them as a form. Send hands the fields to ErrorLogDialog's form submission and
 * counts the reply as a success only when it contains a fixed marker text. On success it records
 * in Config that feedback was given and saves the email. Otherwise the dialog stays open and shows
 * the error.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * Asks for feedback on exit and sends it to the helpdesk
 */
public class FeedbackDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextArea commentsTextArea;
	private JTextField emailTextField;

	/**
	 * Create the dialog.
	 */
	public FeedbackDialog() {
		// Modal and owned by the shared dialog owner frame, so it blocks the main window until it
		// is sent or cancelled.
		super(Util.getDialogOwnerAsJFrame(), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Feedback");
		setBounds(100, 100, 450, 300);
		JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(new JLabel("How can we make " + License.productName() + " better for you?"),
				BorderLayout.NORTH);
		commentsTextArea = new JTextArea();
		commentsTextArea.setLineWrap(true);
		commentsTextArea.setWrapStyleWord(true);
		contentPanel.add(new JScrollPane(commentsTextArea), BorderLayout.CENTER);
		{
			JPanel emailPanel = new JPanel(new BorderLayout(5, 5));
			emailPanel.add(new JLabel("Email [optional]:"), BorderLayout.WEST);
			// Prefilled with the email saved by an earlier successful send.
			emailTextField = new JTextField(Config.getInstance().getEmail());
			emailPanel.add(emailTextField, BorderLayout.CENTER);
			contentPanel.add(emailPanel, BorderLayout.SOUTH);
		}
		{
			JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JButton sendButton = new JButton("Send");
			sendButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					send();
				}
			});
			buttonPane.add(sendButton);
			getRootPane().setDefaultButton(sendButton);
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			buttonPane.add(cancelButton);
		}
		setLocationRelativeTo(Util.getDialogOwner());
	}

	/**
	 * Post the feedback through the error log's helpdesk form
	 */
	private void send() {
		// Both fields are trimmed; an empty email or body is still sent.
		Map<String, String> data = new HashMap<String, String>();
		data.put("email", emailTextField.getText().trim());
		data.put("subject", License.productName() + " Feedback");
		data.put("body", commentsTextArea.getText().trim());
		// An ErrorLogDialog is created only for its submitForm method, and finally disposes of it
		// whatever the outcome.
		ErrorLogDialog form = new ErrorLogDialog("");
		try {
			String retmsg = form.submitForm("http://www.helpdesk.example/scripts/formmail/formmail.asp", data);
			// The reply text decides success: without the marker, the reply is shown as an error
			// and the dialog stays open for another try.
			if (retmsg.indexOf("helpdesk success.") == -1) {
				JOptionPane.showMessageDialog(this, "The following error occured when sending feedback:\n\n"
						+ retmsg, "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				Config.getInstance().setFeedbackGiven(true);
				// The trimmed email is saved so the next feedback dialog prefills it.
				Config.getInstance().setEmail(data.get("email"));
				JOptionPane.showMessageDialog(this, "Thank you for your feedback!", getTitle(),
						JOptionPane.INFORMATION_MESSAGE);
				dispose();
			}
		} catch (Exception e) {
			// Any exception, such as a network failure, is printed and reported, and the typed
			// text stays in place.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The following error occured when sending feedback:\n\n"
					+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			form.dispose();
		}
	}
}
