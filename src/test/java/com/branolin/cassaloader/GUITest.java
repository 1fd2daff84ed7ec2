/*
 * Drives the Swing GUI against three games placed in the static GData list before each test, one
 * of them disabled, and disposes the frame afterwards. One test reads the list and a selection's
 * decoded fields; the other clicks the first button found with nothing selected and waits for the
 * message dialog it should open.
 */
package com.branolin.cassaloader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Base64;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GUITest {

	GUI gui;

	static HashMap<String,String> game(String title, boolean enabled, String note){
		HashMap<String,String> x = new HashMap<String,String>();
		x.put("Title", title);
		x.put("Enabled", String.valueOf(enabled));
		x.put("Bundle", "http://localhost:8000/" + title + ".zip");
		// RunArgs and GameNote are stored Base64-encoded, so the GUI is expected to decode them
		// when a game is selected.
		x.put("RunArgs", Base64.getEncoder().encodeToString("%%WIDTH %%HEIGHT".getBytes()));
		x.put("GameNote", Base64.getEncoder().encodeToString(note.getBytes()));
		return x;
	}

	/** First component of the given type below c */
	@SuppressWarnings("unchecked")
	static <T> T find(Component c, Class<T> type){
		// Searches depth-first, parent before children, so the first JList or JButton in component
		// order is the one returned.
		if(type.isInstance(c)){ return (T) c; }
		if(c instanceof Container){
			for(Component child : ((Container) c).getComponents()){
				T found = find(child, type);
				if(found != null){ return found; }
			}
		}
		return null;
	}

	@BeforeEach
	public void build(){
		CASSALoader.GData.clear();
		CASSALoader.GData.add(game("Racer", true, "Use a keyboard."));
		CASSALoader.GData.add(game("Old", false, "Gone."));
		CASSALoader.GData.add(game("Puzzle", true, ""));
		gui = new GUI();
	}

	@AfterEach
	public void close(){
		gui.frame.dispose();
	}

	@Test
	public void listsEnabledGamesAndSelectingOneSetsItsDecodedFields(){
		JList<?> list = find(gui.frame, JList.class);
		assertEquals(2, list.getModel().getSize());
		assertEquals("Racer", list.getModel().getElementAt(0));
		assertEquals("Puzzle", list.getModel().getElementAt(1));
		list.setSelectedIndex(0);
		assertEquals("http://localhost:8000/Racer.zip", gui.currentGameURL);
		assertEquals("%%WIDTH %%HEIGHT", gui.runArgs);
		assertEquals("Use a keyboard.", gui.GameNote);
	}

	@Test
	public void launchWithNothingSelectedAsksForAGame() throws Exception {
		// The click runs later on the event thread, leaving this thread free to poll for the
		// dialog it opens.
		SwingUtilities.invokeLater(find(gui.frame, JButton.class)::doClick);
		JOptionPane pane = null;
		// Polls every 50 ms for at most 100 rounds, about five seconds; if no dialog shows, pane
		// stays null and the final assertion throws.
		for(int i = 0; pane == null && i < 100; i++){
			Thread.sleep(50);
			for(Window w : Window.getWindows()){
				// Disposing the dialog's window closes it once its message has been captured.
				if(w.isShowing() && find(w, JOptionPane.class) != null){ pane = find(w, JOptionPane.class); w.dispose(); }
			}
		}
		assertEquals("Please select a game.", pane.getMessage());
	}

}
