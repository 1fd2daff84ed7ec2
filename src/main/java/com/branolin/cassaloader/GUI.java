package com.branolin.cassaloader;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.branolin.cassaloader.launch.Launch;
import com.branolin.cassaloader.launch.Splash;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUI {

	private final Map<String, ImageIcon> imageMap;	
	public String[] nameList;	//List of all utilized games
	public String currentGameURL;
	public String GameFileName;
	public String initFile;
	public String runArgs;
	public String splashImage;
	public String sha1sum;
	public String GameNote;
			
	public JFrame frame = new JFrame();	//Main Window


	/**
	 * Our Mastermind
	 * Constructs our window and runs an event handler for the launch button
	 */
	public GUI(){
		nameList = new String[determineActiveGames()];	//One slot per enabled game
		
		final Runnable thread = new Runnable(){//Thread used to setup everything properly for launch
			public void run(){
				if (GameNote != null && !GameNote.equals("")) {
					JFrame j = new JFrame();
					j.setTitle("CASSALoader");
					JOptionPane.showMessageDialog(j, GameNote);
				}
				JFrame splash = Splash.Splashable(splashImage);	//On Launch display splash screen
				new Launch(currentGameURL,GameFileName,initFile,runArgs, sha1sum, splash);//Pass off to Launcher with some variables
				System.out.println("Game Exited.");
				frame.setState(JFrame.NORMAL);//set frame back to normal once game is killed
			}
		};

		System.out.println("Constructing GUI...");
		int enabledIndex=0;//Build our nameList
		for(HashMap<String,String> x : CASSALoader.GData){
			if(Boolean.valueOf(x.get("Enabled"))){
				nameList[enabledIndex] = x.get("Title");
				enabledIndex++;
			}
		}
		imageMap = createImageMap(nameList);//create our ImageIcon hashmap for matching up titles to icons
		
		final JList<String> list = new JList<String>(nameList);//set up our list with our unique list 
		list.addListSelectionListener(new ListSelectionListener() {//Add an event listener to our game list
			public void valueChanged(ListSelectionEvent arg0) {
				if (!arg0.getValueIsAdjusting()) {//Do all the bits regarding selecting the game!
					for(HashMap<String,String> x : CASSALoader.GData){
						if(x.get("Title").equals(list.getSelectedValue())){//If match found for selected game
							//Assign each HashMap key value to corresponding variable
							currentGameURL = x.get("Bundle");
							GameFileName = x.get("FileName");
							initFile = x.get("InitFile");
							splashImage = x.get("Wallpaper");
							sha1sum = x.get("SHA1SUM");
							runArgs = new String(Base64.decode(x.get("RunArgs")));
							GameNote = new String(Base64.decode(x.get("GameNote")));
						}
					}
				}
			}
		});
		list.setCellRenderer(new CASSALoaderListRenderer());
		
		final JScrollPane scroll = new JScrollPane(list);//Add our list to the pane
		scroll.setPreferredSize(new Dimension(350, 400));	//set height width of pane
		
		JButton btnLaunch = new JButton("Launch");		//Build button for launch
		btnLaunch.setBounds(125,360,100,30);
		btnLaunch.addActionListener(new ActionListener() {//Add a listener for our launch button
			public void actionPerformed(ActionEvent e) {
				System.out.println("Launched");
				if( list.getSelectedValue() != null ){//If a game is selected then launch!
					Thread r = new Thread(thread);		//Runnable -> Bridge -> Thread.runnable
					r.start();	//Run launch thread
					frame.setState(JFrame.ICONIFIED);//Minimise window
				}else{//No game selected!
					System.out.println("No game selected.");
					JOptionPane.showMessageDialog(frame, "Please select a game.");
				}
			}
		});
		final JPanel pnlButton = new JPanel();	//Add panel for good measure
		pnlButton.setBounds(3, 350, 345, 48);
		
		frame.setTitle("CASSALoader");	//Set frame title
		frame.setResizable(false);	//Don't allow resizing
		frame.add(btnLaunch);	//add our button
		frame.add(pnlButton);	//add our panel
		frame.add(scroll);	//add our pre-filled scroll pane
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);	//Exit on close.
		frame.pack();	//Pack frame
		frame.setLocationRelativeTo(null);	//Locate window in centre of screen
		frame.setVisible(true);	//Screw it, we're ready for launch
	}
	
	
	public class CASSALoaderListRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = -7985665528366855800L;
		Font font = new Font("helvitica", Font.BOLD, 24);//Appropriately style the font
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus){
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			label.setIcon(imageMap.get(value));
			label.setHorizontalTextPosition(JLabel.RIGHT);
			label.setFont(font);
			return label;
		}
	}	
	
	
	
	private Map<String, ImageIcon> createImageMap(String[] list){
		Map<String, ImageIcon> map = new HashMap<String, ImageIcon>();
		for(HashMap<String,String> x : CASSALoader.GData){
			System.out.println("Adding game: " + x.get("Title") + " Icon: " + x.get("Icon"));
			try{//A bad icon costs only its own game's icon
				map.put(x.get("Title"), new ImageIcon( new URL(x.get("Icon")) ));
			}catch(Exception ex){ex.printStackTrace();}
		}
		return map;
	}
	
	public int determineActiveGames(){
		int count = 0;
		for(HashMap<String,String> x : CASSALoader.GData){
			if(  Boolean.valueOf(x.get("Enabled") )) { count++; }
		}
		return count;
	}
	
}
