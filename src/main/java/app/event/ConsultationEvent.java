/*
 * Event carrying a PopularConsultation payload given to its only constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.PopularConsultation;

public class ConsultationEvent extends BaseEvent<PopularConsultation> {

  public ConsultationEvent(PopularConsultation data) {
    super(data);
  }
}
