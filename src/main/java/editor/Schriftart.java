/*
 * Modal dialog with a list of the monospaced font names from main.monoFonts and a list of fixed
 * sizes. Each selection change in either list calls main.setFont at once when both lists have a
 * selection, so the font is already applied when the dialog closes. Enter, Escape or a double
 * click closes it. The static methods größer and kleiner step through the same size table.
 */
package editor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;

import main.Main;

public class Schriftart extends JDialog {

  private JScrollPane jScrollPane1;
  private JScrollPane jScrollPane2;
  private JList listGröße;
  private JList listName;
  /**
   * Sizes are ascending; größer, kleiner and the preselection in the constructor depend on that
   * order.
   */
  private final static int[] fontGrößen = new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72, 96 };
  private final static String[] fontGrößenString = new String[Schriftart.fontGrößen.length];

  static {
    for( int n = 0;  n < Schriftart.fontGrößen.length;  n++ )
      Schriftart.fontGrößenString[n] = "" + Schriftart.fontGrößen[n];
  }

  private final String startFamily;
  private final int startSize;
  private final Main main;
  private final ArrayList<String> fontNamenVector = new ArrayList<String>();

  public Schriftart( Window parent, String startFamily, int startSize, Main main ) {
    super( parent, Dialog.ModalityType.APPLICATION_MODAL );
    this.startFamily = startFamily;
    this.startSize = startSize;
    this.main = main;
    int n;

    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    // n becomes the position of startFamily in the list, or stays -1 so no name is preselected.
    n = -1;
    for( String fontName : main.monoFonts ) {
      if( fontName.equals( startFamily ) )  n = fontNamenVector.size();
      fontNamenVector.add( fontName );
    }
    
    initComponents();
    this.getRootPane().setBackground( Color.blue );
    
    if( n >= 0 ) {
      // The listener fires here, but no size is selected yet, so main.setFont is not called.
      listName.setSelectedIndex( n );
      // Up to three neighbours on each side stay visible, clamped to the list bounds.
      listName.scrollRectToVisible( listName.getCellBounds( Math.max( 0, n - 3 ), Math.min( n + 3, fontNamenVector.size() - 1 ) ) );
    }
    
    // Picks the first size not below startSize, or the last one: 13 selects 14, and 200 selects
    // 96.
    for( n = 0;  n < fontGrößen.length - 1;  n++ )
      if( startSize <= fontGrößen[n] )  break;
    // If a name was preselected, this selection calls main.setFont with that name and the possibly
    // rounded size.
    listGröße.setSelectedIndex( n );
    listGröße.scrollRectToVisible( listGröße.getCellBounds( Math.max( 0, n - 3 ), Math.min( n + 3, fontGrößen.length - 1 ) ) );
    listGröße.requestFocus();
  }

  private void initComponents() {

    jScrollPane2 = new JScrollPane();
    listGröße = new JList( Schriftart.fontGrößenString );
    jScrollPane1 = new JScrollPane();
    listName = new JList( fontNamenVector.toArray() );

    setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    setTitle( "Schrift auswählen" );
    setResizable( false );

    listGröße.addMouseListener( new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked( java.awt.event.MouseEvent evt ) {
        Schriftart.this.mouseClicked( evt );
      }
    } );
    listGröße.addListSelectionListener( new javax.swing.event.ListSelectionListener() {
      @Override
      public void valueChanged( javax.swing.event.ListSelectionEvent evt ) {
        Schriftart.this.listValueChanged( evt );
      }
    } );
    listGröße.addKeyListener( new java.awt.event.KeyAdapter() {
      @Override
      public void keyTyped( java.awt.event.KeyEvent evt ) {
        Schriftart.this.keyTyped( evt );
      }
    } );
    jScrollPane2.setViewportView( listGröße );

    listName.addMouseListener( new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked( java.awt.event.MouseEvent evt ) {
        Schriftart.this.mouseClicked( evt );
      }
    } );
    listName.addKeyListener( new java.awt.event.KeyAdapter() {
      @Override
      public void keyTyped( java.awt.event.KeyEvent evt ) {
        Schriftart.this.keyTyped( evt );
      }
    } );
    listName.addListSelectionListener( new javax.swing.event.ListSelectionListener() {
      @Override
      public void valueChanged( javax.swing.event.ListSelectionEvent evt ) {
        Schriftart.this.listValueChanged( evt );
      }
    } );
    jScrollPane1.setViewportView( listName );

    GroupLayout layout = new GroupLayout( getContentPane() );
    getContentPane().setLayout( layout );
    layout.setHorizontalGroup(
      layout.createParallelGroup( GroupLayout.Alignment.LEADING )
      .addGroup( layout.createSequentialGroup()
        .addContainerGap()
        .addComponent( jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE )
        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
        .addComponent( jScrollPane2, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE )
        .addContainerGap()
      )
    );
    layout.setVerticalGroup(
      layout.createParallelGroup( GroupLayout.Alignment.LEADING )
      .addGroup( layout.createSequentialGroup()
        .addContainerGap()
        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
          .addComponent( jScrollPane1, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE )
          .addComponent( jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE )
        )
        .addContainerGap()
      )
    );
    pack();
  }

  private void listValueChanged( ListSelectionEvent evt ) {
    // Runs on every selection event, including those fired while the selection is still changing.
    int indexName = listName.getSelectedIndex();
    int indexGröße = listGröße.getSelectedIndex();
    if( indexName >= 0  &&  indexGröße >= 0 ) {
      String family = fontNamenVector.get( indexName );
      int größe = fontGrößen[indexGröße];
      main.setFont( family, größe );
    }
  }

  /**
   * Enter and Escape both only close; the font chosen last stays in effect.
   */
  private void keyTyped( java.awt.event.KeyEvent evt ) {
    if( evt.getKeyChar() == '\n' ) {
      dispose();
    } else if( evt.getKeyChar() == java.awt.event.KeyEvent.VK_ESCAPE ) {
      dispose();
    }
  }

  private void mouseClicked( MouseEvent evt ) {
    if( evt.getClickCount() >= 2 )  dispose();
  }
  
  /**
   * Scans down from the second-to-last entry for the first size not above größe and returns the
   * entry after it. For 12 the scan stops at 12 and returns 14; 13 also returns 14; 96 returns 96;
   * below 8 the scan ends at index 0 and returns 9.
   */
  public static int größer( int größe ) {
    int n;
    for( n = Schriftart.fontGrößen.length - 2;
             n > 0  &&  Schriftart.fontGrößen[n] > größe;
             n-- ) {}
    return Schriftart.fontGrößen[n+1];
  }

  /**
   * Scans up from index 1 for the first size not below größe and returns the entry before it. For
   * 12 it returns 11, 13 returns 12, 8 or less returns 8, and above 96 returns 96.
   */
  public static int kleiner( int größe ) {
    int n;
    for( n = 1;
             n < Schriftart.fontGrößen.length  &&  Schriftart.fontGrößen[n] < größe;
             n++ ) {}
    return Schriftart.fontGrößen[n-1];
  }
  
}
