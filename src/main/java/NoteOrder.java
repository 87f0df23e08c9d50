import java.util.Vector;

public final class NoteOrder
{
    /**
     * Vector keeps insertion order, so the sequence of addElement calls below fixes each value's
     * index. Both lists are public and mutable, so any holder of this object can change them.
     */
    public Vector primaryOrder;
    public Vector secondaryOrder;

    public NoteOrder()
    {
        primaryOrder = new Vector();
        primaryOrder.addElement(new Integer(6));
        primaryOrder.addElement(new Integer(1));
        primaryOrder.addElement(new Integer(8));
        primaryOrder.addElement(new Integer(3));
        primaryOrder.addElement(new Integer(10));
        primaryOrder.addElement(new Integer(5));
        primaryOrder.addElement(new Integer(0));
        secondaryOrder = new Vector();
        secondaryOrder.addElement(new Integer(10));
        secondaryOrder.addElement(new Integer(3));
        secondaryOrder.addElement(new Integer(8));
        secondaryOrder.addElement(new Integer(1));
        secondaryOrder.addElement(new Integer(6));
        secondaryOrder.addElement(new Integer(11));
        secondaryOrder.addElement(new Integer(4));
        new Vector();
    }
}
