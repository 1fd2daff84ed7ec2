/*
 * Shows an image from a URL in a borderless window placed centred across and a third down the
 * screen, returning the frame for the caller to dispose.
 */
package com.branolin.cassaloader.launch;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Splash {
	
	public static JFrame Splashable(String URL1){
		
		ImageIcon icon = null;
		try {
			// A malformed URL leaves icon null, so the label shows no image.
			icon = new ImageIcon( new URL(URL1) );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		System.out.println("Splashing: "+URL1);
		
		JFrame f = new JFrame();
		JLabel label = new JLabel(icon);
		
		f.getContentPane().add( label , BorderLayout.CENTER);
		
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setResizable(false);//Dont allow resizing.
		f.setUndecorated(true);
		f.pack();
		
		f.setVisible(true);
		
		
        Dimension windowDimension = Toolkit.getDefaultToolkit().getScreenSize();
        
        //Centre horizontally, place at a third of the screen height
        int x = (windowDimension.width - f.getWidth()) / 2;
        // Uses the size set by pack; for example, a 1920x1080 screen and a 600x300 window give x
        // 660 and y 260.
        int y = (windowDimension.height - f.getHeight()) / 3;
        
        f.setLocation(x, y);
        
        return f;
	}

}
