/*
 * Links the local MessageRouter with Robocode team messaging. When teammates exist, BattleStarted
 * marks the battle as a team battle and registers each teammate as an ally, and each local
 * ScannedEnemy message is broadcast to them. A message received from a teammate gets the local
 * router and is sent locally, and is remembered so its own ScannedEnemy delivery is not broadcast
 * back.
 */
package execution;

import java.io.IOException;
import java.io.Serializable;

import robocode.MessageEvent;
import robocode.robotinterfaces.ITeamEvents;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

import sim.Battle;
import sim.Data;

public class TeamRouter implements INotifiable, ITeamEvents {
    private final ITeamRobotPeer _teamPeer;
    // the teammate's message being delivered here, which is not sent back
    private Message _received;

    public TeamRouter(final ITeamRobotPeer teamPeer) {
        _teamPeer = teamPeer;
    }

    @Override
    public void Initialize() {
        final String[] teamNames = _teamPeer.getTeammates();

        // Without teammates nothing is subscribed, so no broadcast is attempted.
        if (teamNames != null && teamNames.length > 0) {
            router.Subscribe(Message.Kind.BattleStarted, this::OnBattleStarted);
            router.Subscribe(Message.Kind.ScannedEnemy, this::SendMessage);
        }
    }

    private void OnBattleStarted(final Message message) {
        final String[] teamNames = _teamPeer.getTeammates();

        if (teamNames != null && teamNames.length > 0) {
            Data.Battle.Type = Battle.BattleType.Team;

            for (final String name : teamNames) Data.Robots.Ally(name);
        }
    }

    public void onMessageReceived(final MessageEvent event) {
        final Serializable raw = event.getMessage();

        if (raw instanceof Message message) {
            message.setRouter(router);
            _received = message;
            router.Send(message);
        } else System.out.println("WARNING: recieved a message, but was not a Message type");
    }

    private void SendMessage(final Message message) {
        if (message == _received) return;
        try {
            message.setRouter(null); // the router is detached while the message is broadcast

            _teamPeer.broadcastMessage(message);

            // Reattached after broadcasting, and also on failure, so local delivery can continue.
            message.setRouter(router);
        } catch (IOException e) { message.setRouter(router); System.out.println("WARNING: exception caught sending team message of type " + message.type); }
    }
}
