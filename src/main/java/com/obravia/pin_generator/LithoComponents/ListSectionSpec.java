/*
 * Turns a JSON array of country/championship groups into a flat list of sections: one header item
 * per group, then one row per playable match. Each match row pairs a ListPartida showing teams,
 * time and score with a row of ButtonContainer odds buttons. Tapping a match saves its details as
 * JSON in SharedPreferences and opens mercadosLayout. Tapping an odds button loads the bet ticket
 * from the same preferences file, adds or removes that selection under the ticket rules, writes
 * the ticket back and shows its size on btnChart. The listeners hold the JSON objects, so they
 * read and change that JSON when tapped, not when built.
 */
package com.obravia.pin_generator.LithoComponents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.litho.Border;
import com.facebook.litho.Row;
import com.facebook.litho.annotations.Prop;
import com.facebook.litho.sections.Children;
import com.facebook.litho.sections.SectionContext;
import com.facebook.litho.sections.annotations.GroupSectionSpec;
import com.facebook.litho.sections.annotations.OnCreateChildren;
import com.facebook.litho.sections.common.SingleComponentSection;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaJustify;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obravia.pin_generator.mercadosLayout;
import com.obravia.pin_generator.model.mApostas;
import com.obravia.pin_generator.model.mCupons;

import java.text.SimpleDateFormat;
import java.util.Date;

@GroupSectionSpec
public class ListSectionSpec {

    @OnCreateChildren
    static Children onCreateChildren(
            SectionContext c,
            @Prop JsonArray dados ,
            @Prop int apostas_max,
            @Prop int apostas_max_aovivo,
            @Prop Button btnChart

    ) {

        // Children are appended in iteration order, so each header comes right before the matches
        // of its group.
        Children.Builder children = Children.create();

        // dados must not be null, and every element must be an object with a string "header" and
        // an array "body"; a missing key makes get return null and the next call throws.
        for (JsonElement obj : dados) {

            final JsonObject jpais = obj.getAsJsonObject();
            // 1.0 Para cada sub-array dentro de dados,
            // cria uma campeonato item
            children.child(
                    SingleComponentSection.create(c)
                            .component(ListItem.create(c)
                                    .txt_campeonato(jpais.get("header").getAsString())
                                    .build()
                            )
            );

            JsonArray jbody = jpais.getAsJsonArray("body");
            // 2.0 Para cada campeonato cria uma PARTIDA item
            for (JsonElement ob : jbody) {

                final JsonObject objb = ob.getAsJsonObject();
                // The name is split on the literal " vs ": "Benfica vs Porto" gives two parts. A
                // name without the separator, or with three teams, gives a length other than 2 and
                // is skipped by the check below, as is any match whose "status" is false.
                final String[] vsSiglas=objb.get("nome").getAsString().split(" vs ");
                // Checa se tem somente 2 equipes e se está ativo para apostas
                if (vsSiglas.length == 2  && objb.get("status").getAsBoolean() ) {

                    // Each match row spreads its two children, the match info and the odds
                    // buttons, to opposite ends, with 8dp padding and a light gray bottom border
                    // between matches.
                    Row.Builder partida = Row.create(c)
                            .paddingDip(YogaEdge.ALL, 8)
                            .justifyContent(YogaJustify.SPACE_BETWEEN)
                            .border(Border.create(c)
                                    .color(YogaEdge.BOTTOM, Color.LTGRAY)
                                    .widthDip(YogaEdge.ALL, 1).build());

                    // For an in-play match the date slot shows "tempo" and "period" joined by a
                    // space and the score slot shows "score". Otherwise it shows "periodo" and an
                    // empty score, so two different keys, "period" for live and "periodo" for
                    // scheduled, are read.
                    partida.child(ListPartida.create(c)
                            .casa(vsSiglas[0])
                            .fora(vsSiglas[1])
                            .data(objb.get("inplay").getAsBoolean() ?
                                    objb.get("tempo").getAsString() + " " + objb.get("period").getAsString() :
                                    objb.get("periodo").getAsString())
                            .placar(objb.get("inplay").getAsBoolean() ?
                                    objb.get("score").getAsString() :
                                    "")
                            .listener(new ListPartidaSpec.OnPartidaClickListener() {
                                // Runs on tap and reads objb at that moment, copying the event's
                                // ids and names into a new JSON object for the markets screen.
                                @Override
                                public void onPartidaClick() {

                                    JsonObject evento = new JsonObject();

                                    evento.add("link",new JsonPrimitive(objb.get("link").getAsString()));
                                    evento.add("eventoid",new JsonPrimitive(objb.get("eventid").getAsString()));
                                    evento.add("eventonome",new JsonPrimitive(objb.get("nome").getAsString()));

                                    // inplay is added as the element objb holds, while the other
                                    // fields are wrapped as string primitives, so numeric ids are
                                    // stored as strings.
                                    evento.add("inplay",objb.get("inplay"));

                                    evento.add("paisid",new JsonPrimitive(objb.get("paisid").getAsString()));
                                    evento.add("paisnome",new JsonPrimitive(objb.get("paisnome").getAsString()));

                                    // The championship fields are optional, but when
                                    // "campeonatonome" is present "campeonatoid" must be too, or
                                    // getAsString is called on null.
                                    if ( objb.get("campeonatonome") != null ) {
                                        evento.add("campeonatonome", new JsonPrimitive(objb.get("campeonatonome").getAsString()));
                                        evento.add("campeonatoid", new JsonPrimitive(objb.get("campeonatoid").getAsString()));
                                    }

                                    Date d=new Date();
                                    if (objb.get("inplay").getAsBoolean() && !objb.get("tempo").getAsString().isEmpty() ) {
                                        // Minutes are taken from the part of "tempo" before ":";
                                        // "35:10" takes 35 minutes from now, and Date.setMinutes
                                        // normalises that across the hour, giving an estimated
                                        // kick-off time. A non-numeric prefix throws
                                        // NumberFormatException.
                                        d.setMinutes(d.getMinutes() - Integer.parseInt(objb.get("tempo").getAsString().split(":")[0]));
                                    } else if (objb.get("inplay").getAsBoolean()) {
                                        // In-play match with no clock: kick-off is assumed to be
                                        // thirty minutes ago.
                                        d.setMinutes(d.getMinutes() - 30);
                                    }
                                    // Live events get the estimated start as dd-MM-yyyy HH:mm; at
                                    // 14:50 with tempo "35:10" the time part is 14:15. Scheduled
                                    // events keep their "periodo" text unchanged.
                                    evento.add("periodo",
                                            new JsonPrimitive(objb.get("inplay").getAsBoolean() ?
                                            new SimpleDateFormat("dd-MM-yyyy HH:mm").format(d).toString() :
                                                    objb.get("periodo").getAsString() ));

                                    // The event reaches the next screen through this preferences
                                    // entry rather than intent extras; commit writes
                                    // synchronously, so the value is stored before the activity
                                    // starts.
                                    SharedPreferences sharedpreferences = c.getApplicationContext()
                                            .getSharedPreferences(
                                                    "GOTOBETRESULTADOSRef", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString("GOTOBETRESULTADOSEventLink2", evento.toString());
                                    editor.commit();
                                    Intent intent1 = new Intent(c.getApplicationContext(), mercadosLayout.class);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context rather than from an activity.
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    c.getApplicationContext().startActivity(intent1);
                                }
                            })
                            .build()
                    );

                    // 3.0 Para cada partida/jogo criar um link para as cotações
                    Row.Builder ubody = Row.create(c);
                    // Every entry of "cotacao" becomes one button; each needs a "valor" string,
                    // and the tap path also reads "selectionid" and "selectionname".
                    for (JsonElement bby : objb.getAsJsonArray("cotacao")) {

                        JsonObject objc = bby.getAsJsonObject();
                        String valor = objc.get("valor").getAsString();
                        ubody.child(
                                Row.create(c)
                                        .child(ButtonContainer.create(c)
                                                .initSelecionado(objc.get("selecionado")!=null &&  objc.get("selecionado").getAsBoolean())
                                                .cotacao(valor)
                                                .listener(new ButtonContainerSpec.OnButtonClickListener() {
                                                    // Toggles this selection in the stored ticket. It
                                                    // returns true after the ticket was changed and
                                                    // saved, and false when adding is refused, in which
                                                    // case nothing is written.
                                                    public boolean onButtonClick() {
                                                        SharedPreferences sharedpreferences = c.getApplicationContext()
                                                                .getSharedPreferences(
                                                                        "GOTOBETRESULTADOSRef", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedpreferences.edit();

                                                        // The ticket is reloaded from preferences on every
                                                        // tap, so it reflects whatever was last saved under
                                                        // this key.
                                                        mCupons ticketCard = mCupons.loadFromJSON( sharedpreferences.getString( "GOTOBETRESULTADOSTicket", "" ));


                                                        // The toggle is decided by the selecionado flag on
                                                        // objc; that object lives inside dados, so the flag
                                                        // is what initSelecionado reads if the list is built
                                                        // again from the same array.
                                                        if (objc.get("selecionado")!=null && objc.get("selecionado").getAsBoolean()) {
                                                            // If already checked then remove from shopping cart
                                                            objc.add("selecionado", new JsonPrimitive(false));

                                                            // Removal is by selection id; the flag was cleared
                                                            // just above, and the updated ticket is then saved
                                                            // and its size shown.
                                                            ticketCard.removerAposta(objc.get("selectionid").getAsLong());
                                                            editor.putString( "GOTOBETRESULTADOSTicket", ticketCard.getJsonString() );
                                                            editor.commit();
                                                            btnChart.setText(Integer.toString(ticketCard.apostas.size()));
                                                            return true;
                                                        } else {
                                                            /// Adiciona Mercado Validando antes de adicionar na visualização
                                                            mApostas aposta = new mApostas();
                                                            aposta.desportoNome = "Futebol";
                                                            aposta.desportoId = 102;
                                                            // The header must hold country and championship
                                                            // separated by " - ": "Brasil - Série A" gives
                                                            // paisNome "Brasil" and campeonatoNome "Série A".
                                                            // Without the separator, p[1] throws
                                                            // ArrayIndexOutOfBoundsException.
                                                            String[] p=jpais.get("header").getAsString().split(" - ");

                                                            aposta.paisNome = p[0];
                                                            // Only names come from the header; the ids are set
                                                            // to 0 here.
                                                            aposta.paisId = 0;
                                                            aposta.campeonatoNome = p[1];
                                                            aposta.campeonatoId = 0;
                                                            aposta.eventoNome = objb.get("nome").getAsString();
                                                            aposta.eventoId = objb.get("eventid").getAsLong();
                                                            aposta.selectionId = objc.get("selectionid").getAsLong();
                                                            aposta.selectionNome = objc.get("selectionname").getAsString();

                                                            // Exchange Type
                                                            aposta.typeNome = "Vencedor do Encontro";
                                                            // Type code and market id are fixed to the same
                                                            // constant for every bet added here.
                                                            aposta.typeCod = "8034";
                                                            aposta.marketId = "8034";
                                                            aposta.inplay = objb.get("inplay").getAsBoolean();

                                                            // Após análise, adicionar dados da cotação.
                                                            aposta.cotacao = objc.get("valor").getAsDouble();

                                                            // Same start-time estimate as the match tap, but
                                                            // formatted as dd/MM/yyyy HH:mm, with slashes rather
                                                            // than dashes.
                                                            Date d = new Date();
                                                            if (aposta.inplay && !objb.get("tempo").getAsString().isEmpty()) {
                                                                d.setMinutes(d.getMinutes() - Integer.parseInt(objb.get("tempo").getAsString().split(":")[0]));
                                                            } else if (aposta.inplay) {
                                                                d.setMinutes(d.getMinutes() - 30);
                                                            }

                                                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                                            aposta.eventoDataInicio = aposta.inplay ? formatter.format(d) : objb.get("periodo").getAsString();

                                                            // Every bet already in the ticket is checked, and
                                                            // the loop does not stop at the first conflict, so
                                                            // one tap can show several toasts.
                                                            boolean error = false;
                                                            for(mApostas ap : ticketCard.apostas) {
                                                                if ( ap.eventoId == aposta.eventoId ) {
                                                                    Toast.makeText(c.getApplicationContext(), "Um bilhete não pode ter mais de uma opção de um mesmo evento.", Toast.LENGTH_SHORT ).show();
                                                                    error = true;
                                                                }
                                                                // A live bet cannot join a ticket holding a
                                                                // scheduled one, nor the reverse.
                                                                if ( ap.inplay != aposta.inplay ) {
                                                                    Toast.makeText(c.getApplicationContext(), "Jogos Ao Vivo e agendados não podem estar no mesmo bilhete.", Toast.LENGTH_SHORT).show();
                                                                    error = true;
                                                                }
                                                            }
                                                            if (!error) {
                                                                // The limit is chosen by the ticket's inplay flag.
                                                                // With apostas_max 10 and a scheduled ticket already
                                                                // holding 10 bets, the 11th is refused with a toast.
                                                                if (!ticketCard.inplay && ticketCard.apostas.size() >= apostas_max) {
                                                                    Toast.makeText(c.getApplicationContext(), "O máximo de aposta por bilhete é " + apostas_max, Toast.LENGTH_SHORT).show();
                                                                    error = true;
                                                                } else if (ticketCard.inplay && ticketCard.apostas.size() >= apostas_max_aovivo) {
                                                                    Toast.makeText(c.getApplicationContext(), "O máximo de aposta por bilhete (AO VIVO) é " + apostas_max_aovivo, Toast.LENGTH_SHORT).show();
                                                                    error = true;
                                                                }
                                                            }
                                                            if(!error) {
                                                                // Only here is the bet added; the refused path
                                                                // returns before anything is saved or the flag is
                                                                // set.
                                                                ticketCard.setAposta(aposta);
                                                            } else {
                                                                return false;
                                                            }

                                                            editor.putString("GOTOBETRESULTADOSTicket", ticketCard.getJsonString() );
                                                            editor.commit();

                                                            btnChart.setText(Integer.toString(ticketCard.apostas.size()));
                                                            // The flag is set only after the ticket is saved, so
                                                            // a refused add leaves the entry unselected.
                                                            objc.add("selecionado", new JsonPrimitive(true));
                                                            return true;
                                                        }

                                                    }
                                                })
                                                .build()
                                        )
                                        .build()
                        );
                    }
                    // The odds row comes after ListPartida, so SPACE_BETWEEN pushes it to the
                    // right edge.
                    partida.child(ubody.build());
                    // Each match becomes its own section child, placed after the header of its
                    // group.
                    children.child(SingleComponentSection
                            .create(c)
                            .component(partida.build())
                            .build());


                }

            }

        }

        return children.build();

    }

}
