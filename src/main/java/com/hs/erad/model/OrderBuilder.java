/*
 * Builds an Order from one row of column codes and values, handing the same row to a
 * PatientBuilder for the patient part and resolving the exam through the registry. An explicit
 * exam ID is looked up directly; otherwise the exam is searched by modality and procedure, with a
 * procedure-only exam as fallback, and a block order with no exam gets a modality-only
 * placeholder. Missing columns, unknown exams and date parse errors are reported through
 * Registry.registerException.
 */
package com.hs.erad.model;

import com.hs.erad.client.Registry;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderBuilder extends Builder{

    private static final String ORDERID = "0ZID";
    private static final String STARTDATETIME = "0ZSS";
    private static final String ENDDATETIME = "0ZSE";
    private static final String STATUS = "0ZST";
    private static final String NOTE = "0ZNO";
    private static final String VERSION = "0ZVE";
    private static final String MODALITY = "0EDI";
    private static final String PROCEDURE = "0EPI";
    private static final String BLOCK = "0ZBL";

    private static final String EXAMID = "0ZDP";
    private static final String ACCESSNO = "0ZAN";


    private PatientBuilder m_patientBuilder;

    public OrderBuilder(PatientBuilder pb) {
       m_patientBuilder = pb;
    }

    /**
     * Linear scan over every registered exam; the first whose equalsFor matches both IDs is
     * returned. The ___NULL___ modality skips the scan entirely.
     */
    private Exam findExam(Map<Object, ModelObject> m, String modalityid, String procedureid) {
        if ("___NULL___".equals(modalityid)) {
            return undefinedModalityExam(procedureid);
        }
        for (Iterator i = m.values().iterator();i.hasNext();) {
            Exam e = (Exam) i.next();
            if (e.equalsFor(modalityid, procedureid)) {
                return e;
            }
        }
        return undefinedModalityExam(procedureid);
    }

    private Exam undefinedModalityExam(String procedureid) {
        Procedure p = (Procedure) Registry.getInstance().get(Procedure.class, procedureid);
        if (p == null) {
            return null;
        }
        // Placeholder with an empty ID and no modality, taking the procedure's own duration; null
        // when the procedure is not registered.
        return new Exam("", null, p, p.getProcedureDuration());
    }

    private Exam blockingModalityExam(String modalityid) {
        ModalityInterface m = (ModalityInterface) Registry.getInstance().get(Modality.class, modalityid);
        // Placeholder with an empty ID, no procedure and duration 0; the modality is null when the
        // registry has no entry for the ID.
        return new Exam("", m, null, 0) ;

    }





    public ModelObject buildFromHash(List<String> orderHashColumns, List<String> strings) {
       int orderID = orderHashColumns.indexOf(ORDERID);
       int isBlock = orderHashColumns.indexOf(BLOCK);
       int examID = orderHashColumns.indexOf(EXAMID);
       int startDateTime = orderHashColumns.indexOf(STARTDATETIME);
       int endDateTime = orderHashColumns.indexOf(ENDDATETIME);
       int status = orderHashColumns.indexOf(STATUS);
       int note = orderHashColumns.indexOf(NOTE);
       int lastModified = orderHashColumns.indexOf(VERSION);
       int modality = orderHashColumns.indexOf(MODALITY);
       int procedure = orderHashColumns.indexOf(PROCEDURE);
       int accessionNumber = orderHashColumns.indexOf(ACCESSNO);
       
       if (status < 0) {
           Registry.registerException("Column " + STATUS + " not found");
       }
       if (orderID < 0) {
           Registry.registerException("Column " + ORDERID + " not found");
       }

       
       String orderID_ = validateString(strings, orderID, "");
       String examID_ = validateString(strings, examID, "");
       String modalityID_ = validateString(strings, modality, "");
       String procedureID_ = validateString(strings, procedure, "");
       String accessionNumber_ = validateString(strings, accessionNumber,"");
       String blockString = validateString(strings, isBlock, "");
       // Case-sensitive prefix test: y or yes mark a block, while Y or an empty value do not.
       boolean block = blockString.startsWith("y");
       Patient patient = (Patient) m_patientBuilder.buildFromHash(orderHashColumns, strings);
       // -80 is the fallback given to validateString for the status; the text is parsed with
       // Integer.valueOf below, which throws NumberFormatException on non-numeric text.
       String statusString = validateString(strings, status, "-80");
       String noteString = validateString(strings, note, "");

       Exam exam = null;
       if ("".equals(examID_)) {
           exam = findExam(Registry.getInstance().getAll(Exam.class), modalityID_, procedureID_);
       } else {
           exam = (Exam) Registry.getInstance().get(Exam.class, examID_);
       }
       // A block may end up with the modality-only placeholder; a non-block order with no exam is
       // reported, and if registration returns it is still built with a null exam.
       if (exam == null && block) {
           exam = blockingModalityExam(modalityID_);
       } else
       if (exam == null && !block) {
           Registry.registerException("Exam : ID[" + examID_ +
                   "], modality[" + modalityID_ + "]" +
                   "  procedure[" + procedureID_ + "] not found");
       }
       long start = 0;
       long end = 0;
       long lastmodify = 0;

       // All three parses share one try, so a failure on the start leaves end and last-modified at
       // 0 as well, and a failure on the end leaves last-modified at 0.
       try {
            start = DateTimeUtilities.parseDateTime(validateString(strings, startDateTime, "_")).getTime();
            end = DateTimeUtilities.parseDateTime(validateString(strings, endDateTime, "_")).getTime();
            lastmodify = DateTimeUtilities.parseDateTime(validateString(strings, lastModified, "_")).getTime();
       } catch (ParseException e) {
           Registry.registerException(e.getMessage());
       }


       OrderStatus s = OrderStatus.getStatus(Integer.valueOf(statusString));
       Order order =  new Order(orderID_,
               s,
               exam,
               patient,
               start,
               end,
               lastmodify);
       // The note passes through cut with limit 128, while the accession number is stored as read.
       order.setNote(StringUtilities.cut(noteString,128));
       order.setAccessionNumber(accessionNumber_);
       order.setBlock(block);
       return order;
   }

}
