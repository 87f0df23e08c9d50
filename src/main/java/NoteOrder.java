/*
 * Holds two public Vectors, sharpOrder and flatOrder, each filled by the constructor with seven
 * Integer values in a fixed order.
 */
import java.util.Vector;

public final class NoteOrder
{
    public Vector sharpOrder;
    public Vector flatOrder;

    public NoteOrder()
    {
        // Insertion order is the stored order, so sharpOrder element 0 is 6 and element 6 is 0.
        sharpOrder = new Vector();
        sharpOrder.addElement(new Integer(6));
        sharpOrder.addElement(new Integer(1));
        sharpOrder.addElement(new Integer(8));
        sharpOrder.addElement(new Integer(3));
        sharpOrder.addElement(new Integer(10));
        sharpOrder.addElement(new Integer(5));
        sharpOrder.addElement(new Integer(0));
        // Likewise flatOrder element 0 is 10 and element 6 is 4.
        flatOrder = new Vector();
        flatOrder.addElement(new Integer(10));
        flatOrder.addElement(new Integer(3));
        flatOrder.addElement(new Integer(8));
        flatOrder.addElement(new Integer(1));
        flatOrder.addElement(new Integer(6));
        flatOrder.addElement(new Integer(11));
        flatOrder.addElement(new Integer(4));
    }
}
